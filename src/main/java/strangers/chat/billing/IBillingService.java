/*
 * Contract for listing in-app and subscription plans and starting a purchase; each operation
 * throws BillingException when billing data isn't ready.
 */
package strangers.chat.billing;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface IBillingService {

    List<InAppProductPlan> getInAppPlans() throws BillingException;
    List<SubscriptionPlan> getSubscriptionPlans() throws BillingException;
    void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken) throws BillingException;
}
