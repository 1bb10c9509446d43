/*
 * Bundles a match id, a user profile, its source, a list of messages and live status flags.
 */
package strangers.chat.Model.common;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import strangers.chat.Model.SourceType;

@NoArgsConstructor
@AllArgsConstructor
@Data
@ToString
public class MatchDTO {
    String matchId;
    UserProfileDTO userProfileDTO;
    SourceType source;
    List<MessageDTO> messages;
    Long nextMessageOffset;
    /**
     * FALSE only after no-args construction; the all-args constructor stores whatever is passed,
     * including null.
     */
    Boolean messageEnd = Boolean.FALSE;
    /**
     * Primitive flags default to false and can never be null.
     */
    boolean online= false, isTyping = false;

}
