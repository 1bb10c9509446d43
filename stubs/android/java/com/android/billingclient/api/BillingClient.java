// Stand-in for Google Play Billing's BillingClient: no Play store here; it answers unpaid.
// Product queries answer with the requested products and fixed stand-in prices; a purchase
// flow ends as USER_CANCELED and the purchase query finds none. Only test code may turn on
// paid answers with setPaidForTests(true): launchBillingFlow then hands the listener an OK
// result with one purchased Purchase of the first product in the flow.
// Every answer is given at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {
    private static volatile boolean paidForTests = false;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: true makes launchBillingFlow end in a purchase, false (the default)
     * leaves everything unpaid.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (int i = 0; i < params.productList.size(); i++) {
            QueryProductDetailsParams.Product product = params.productList.get(i);
            if (ProductType.SUBS.equals(product.productType)) {
                list.add(subscription(product.productId));
            } else {
                list.add(inAppProduct(product.productId, i));
            }
        }
        responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paidForTests) {
            String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
            Purchase purchase = new Purchase(productId, "stand-in-token-" + UUID.randomUUID());
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    // In-app product i of a query costs 0.99, 2.99, 4.99, ...
    private static ProductDetails inAppProduct(String productId, int i) {
        long micros = (2L * i + 1) * 1_000_000L - 10_000L;
        String name = productId.replace('_', ' ');
        return new ProductDetails(productId, name, name + " (stand-in)", "Stand-in product " + productId,
                new ProductDetails.OneTimePurchaseOfferDetails(price(micros)), null);
    }

    // Three base plans; the monthly plan also has a cheaper offer, so one plan shows a discount.
    private static ProductDetails subscription(String productId) {
        List<ProductDetails.SubscriptionOfferDetails> offers = Arrays.asList(
                offer("weekly", null, 1_990_000L, "P1W"),
                offer("monthly", null, 4_990_000L, "P1M"),
                offer("monthly", "monthly-offer", 2_990_000L, "P1M"),
                offer("quarterly", null, 11_990_000L, "P3M"));
        return new ProductDetails(productId, "Premium", "Premium (stand-in)", "Stand-in subscription " + productId,
                null, offers);
    }

    private static ProductDetails.SubscriptionOfferDetails offer(String basePlanId, String offerId, long micros, String billingPeriod) {
        String offerToken = "stand-in-offer-" + basePlanId + (offerId == null ? "" : "-" + offerId);
        return new ProductDetails.SubscriptionOfferDetails(basePlanId, offerId, offerToken,
                new ProductDetails.PricingPhases(Collections.singletonList(
                        new ProductDetails.PricingPhase(price(micros), micros, billingPeriod))));
    }

    private static String price(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
