/*
 * Carries a user id, name, image URL and version, either all set at construction or filled later
 * through setters.
 */
package strangers.chat.Model.common;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class GetRoomPayload {
    private String userId;
    private String name;
    private String imgUrl;
    private Integer version;
    public GetRoomPayload(String userId, String name, String imgUrl, Integer version) {
        this.userId = userId;
        this.name = name;
        this.imgUrl = imgUrl;
        this.version = version;
    }

    /**
     * Needed because declaring the four-argument constructor removes Java's implicit default one.
     */
    public GetRoomPayload() {
    }
}
