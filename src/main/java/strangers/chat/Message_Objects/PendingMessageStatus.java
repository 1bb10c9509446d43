package strangers.chat.Message_Objects;

/**
 * A status change waiting to be sent. Only used as the element type of MessageStatusWrapper's list.
 */
public class PendingMessageStatus {
}
