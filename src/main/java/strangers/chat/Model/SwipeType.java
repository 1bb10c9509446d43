/*
 * Swipe kinds used by SwipeRequest, with separate left and right values for friend requests.
 */
package strangers.chat.Model;

public enum SwipeType {
    Left,
    Right,
    SuperLike,
    FriendRequestRight,
    FriendRequestLeft
}
