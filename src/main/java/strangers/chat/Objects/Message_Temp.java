package strangers.chat.Objects;

/**
 * A message of a OneTime_Conversation. Only used as the element type of its list.
 */
public class Message_Temp {
}
