/*
 * Swipe result that adds a coin balance to ServiceResponse; null fields are omitted from the JSON
 * output.
 */
package strangers.chat.Model;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.Data;
import strangers.chat.Model.common.CoinBalance;

@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SwipeResponse extends ServiceResponse {
    private CoinBalance coinBalance;
}
