package strangers.chat.Message_Objects;

/**
 * Declared in order of progress, SENT, DELIVERED, SEEN, so ordinal() follows that order.
 */
public enum MessageStatus {
    /**
     * State where the message has been sent, but not yet put out for delivery.
     */
    SENT,
    /**
     * State where a message has been delivered to the device of the recipient.
     */
    DELIVERED,

    /**
     * State where the recipient has opened the chat, where the unread message is.
     */
    SEEN,
}
