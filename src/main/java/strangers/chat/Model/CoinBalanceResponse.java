/*
 * Service response wrapping a CoinBalance; Jackson leaves it out of the serialized JSON when it is
 * null.
 */
package strangers.chat.Model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Getter;
import lombok.Setter;
import strangers.chat.Model.common.CoinBalance;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CoinBalanceResponse extends ServiceResponse {

    private CoinBalance coinBalance;
}
