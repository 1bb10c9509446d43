/*
 * Holds one message's payload; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package strangers.chat.notification;

import lombok.Data;

@Data
public class NotificationData {
    private String title;
    private String message;
    private String profileImageUrl;
    private String type;
    private String matchId;
}
