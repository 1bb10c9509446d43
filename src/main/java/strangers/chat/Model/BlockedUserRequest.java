/*
 * Request naming a user id and whether to block or unblock that user.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class BlockedUserRequest {
    String userId;
    BlockAction type;
}
