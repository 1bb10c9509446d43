/*
 * Holds a coin total; debited and credited amounts stay null unless set.
 */
package strangers.chat.Model.common;

import lombok.Data;

@Data
public class CoinBalance {
    private int coins;
    private Integer coinsDebited;
    private Integer coinsCredited;
}
