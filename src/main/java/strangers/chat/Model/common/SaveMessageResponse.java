/*
 * Extends the shared service response with a list of message DTOs.
 */
package strangers.chat.Model.common;

import java.util.List;

import lombok.Data;
import strangers.chat.Model.ServiceResponse;

@Data
public class SaveMessageResponse extends ServiceResponse {
    List<MessageDTO> messageDTOList;
}
