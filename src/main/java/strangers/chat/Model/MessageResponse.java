/*
 * Service response holding a list of MessageDTO entries, a nextOffset that stays null until set,
 * and an end flag that starts as false.
 */
package strangers.chat.Model;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import strangers.chat.Model.common.MessageDTO;

@Data
@NoArgsConstructor
public class MessageResponse extends ServiceResponse {
    List<MessageDTO> messageList;

    Long nextOffset;

    Boolean end = Boolean.FALSE;
}
