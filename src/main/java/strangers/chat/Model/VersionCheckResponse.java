/*
 * Update flags and a popup message for the client; the flags are primitive booleans, so the
 * no-args constructor leaves both false.
 */
package strangers.chat.Model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class VersionCheckResponse {
    boolean forceUpdate;
    boolean recommendUpdate;
    String messagePopUp;
}
