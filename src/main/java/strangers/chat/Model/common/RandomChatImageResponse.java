/*
 * Extends the shared service response with a single image path string.
 */
package strangers.chat.Model.common;

import lombok.Data;
import strangers.chat.Model.ServiceResponse;

@Data
public class RandomChatImageResponse extends ServiceResponse {
    String path;
}
