/*
 * Checked exception thrown while billing data or purchases aren't fetched yet.
 */
package strangers.chat.billing;

public class BillingException extends Exception {
    public BillingException(String message) {
        super(message);
    }
}
