/*
 * Pairs a message with a date label text and a first-message flag; Lombok generates the accessors
 * and constructors.
 */
package strangers.chat.CustomObjects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import strangers.chat.Model.common.MessageDTO;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CustomMessageDTO {
    private MessageDTO messageDTO;
    private String dateText;
    private Boolean isFirstMessage;
}
