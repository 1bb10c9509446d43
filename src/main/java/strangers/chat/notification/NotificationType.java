/*
 * Notification kinds, matched by name against the payload's type string.
 */
package strangers.chat.notification;

public enum NotificationType {
    MESSAGE,
    MATCH
}
