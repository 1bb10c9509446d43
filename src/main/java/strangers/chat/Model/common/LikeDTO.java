/*
 * Pairs a message with a SourceType through Lombok-generated accessors.
 */
package strangers.chat.Model.common;

import lombok.Data;
import lombok.ToString;
import strangers.chat.Model.SourceType;

@Data
@ToString
public class LikeDTO {
    String message;
    SourceType type;
}
