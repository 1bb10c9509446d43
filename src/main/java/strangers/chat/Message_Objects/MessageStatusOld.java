/*
 * String status constants for sent, received, delivered, seen and pending, kept apart from the
 * MessageStatus enum.
 */
package strangers.chat.Message_Objects;

public class MessageStatusOld {

    public static final String SENT = "sent";
    public static final String RECEIVED = "received";
    public static final String DELIVERED = "delivered";
    public static final String SEEN = "seen";
    public static final String PENDING = "pending";

}
