/*
 * Carries one chat message between the two users of a match, with Lombok @Data generating the
 * getters and setters that copy relies on. copy reads every field from its second argument and
 * writes it into its first, so the instance it is called on is neither read nor changed.
 */
package strangers.chat.Model.common;

import lombok.Data;
import strangers.chat.Message_Objects.MessageStatus;

@Data
public class MessageDTO {
    String matchId;
    String senderId;
    String receiverId;
    Long messageId;
    MessageContentType messageContentType;
    String imageUrl;
    String text;
    /**
     * messageTime is kept as plain text; nothing here parses or checks it.
     */
    String messageTime;
    MessageStatus status;

    // Copies all message fields from messageDto into dto
    public void copy(MessageDTO dto,MessageDTO messageDto){
        dto.setMatchId(messageDto.getMatchId());
        dto.setSenderId(messageDto.getSenderId());
        dto.setReceiverId(messageDto.getReceiverId());
        dto.setMessageId(messageDto.getMessageId());
        dto.setMessageContentType(messageDto.getMessageContentType());
        dto.setImageUrl(messageDto.getImageUrl());
        dto.setText(messageDto.getText());
        dto.setMessageTime(messageDto.getMessageTime());
        dto.setStatus(messageDto.getStatus());
    }

}
