/*
 * Plain client metadata (ip, client name, version and identifier) with Lombok accessors.
 */
package strangers.chat.Model;

import lombok.Data;

@Data
public class ClientInfo {
    private String ip;
    private String client;
    private String version;
    private String identifier;
}
