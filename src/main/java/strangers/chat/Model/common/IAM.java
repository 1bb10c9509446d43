/*
 * A fixed set of three self-description values with no data.
 */
package strangers.chat.Model.common;

public enum IAM {
    Man, Woman, Other
}
