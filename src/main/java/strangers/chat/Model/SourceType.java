/*
 * Origins an interaction can come from; SwipeRequest carries one in its type field.
 */
package strangers.chat.Model;

public enum SourceType {
    ORGANIC,
    RANDOM_CHAT,
    SUPER_LIKE,
    DIRECT_MESSAGE,
    BOOST
}
