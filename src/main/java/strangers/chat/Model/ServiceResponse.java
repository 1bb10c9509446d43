package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The envelope every API response extends. Success is read from code (e.g. "200",
 * "200.12.002"); message is the server's text for it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ServiceResponse {
    private String code;
    private String message;
}
