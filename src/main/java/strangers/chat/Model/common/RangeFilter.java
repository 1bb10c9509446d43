/*
 * Pairs lower and upper Integer bounds; either may be null, and nothing checks their order.
 */
package strangers.chat.Model.common;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class RangeFilter {
    private Integer lower;
    private Integer upper;
}
