/*
 * Three values: Men, Women or Everyone.
 */
package strangers.chat.Model.common;

public enum ShowMe {
    Men,Women,Everyone
}
