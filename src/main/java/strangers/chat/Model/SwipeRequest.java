/*
 * Swipe on a target user, carrying the swipe kind, its source and a message.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class SwipeRequest {
    String userId;
    SwipeType swipeType;
    /**
     * The field is named type, so Lombok generates getType and setType.
     */
    SourceType type;
    String message;
}
