package strangers.chat.Message_Objects;

/**
 * A message of an StConversation. Only used as the element type of StConversation's list.
 */
public class StMessage {
}
