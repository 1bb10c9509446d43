/*
 * Key names for bundles and payloads. KEY_NOTIFICATION_TYPE and KEY_MATCH_ID carry a
 * notification's type and match id from MyFirebaseMessagingService to HandleNotifications.
 */
package strangers.chat.notification;

public class NotificationConstants {
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_NOTIFICATION_TYPE = "notificationType";
    public static final String KEY_NOTIFICATION_BUNDLE = "bundle";
    public static final String KEY_NOTIFICATION_TYPE_MATCH = "notificationTypeMatch";
    public static final String KEY_NOTIFICATION_TYPE_MSG = "notificationTypeMessage";

    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_IMG_URL = "imgUrl";
    public static final String KEY_MATCH_ID = "matchId";
}
