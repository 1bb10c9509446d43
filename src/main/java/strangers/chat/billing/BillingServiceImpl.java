/*
 * Wraps the Play Billing client in a process-wide singleton. The constructor builds the client and
 * connects at once, and each successful setup queries subscription purchases and product details
 * for the ids from RemoteConfigService. Product and purchase lists stay null until their first OK
 * response arrives, and the public methods throw BillingException while they are null, so callers
 * must wait for the asynchronous queries. Purchases from the update listener and from the query
 * both go through handlePurchases. That path records purchased items, keeps in-app tokens in
 * SharedPreferences, reports each token to the backend and updates coin balance and premium state
 * in InMemoryCache.
 */
package strangers.chat.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import strangers.chat.Model.CoinBalanceResponse;
import strangers.chat.NetworkCalls.APIService;
import strangers.chat.Services.RemoteConfigService;
import strangers.chat.memory_cache.InMemoryCache;

public class BillingServiceImpl implements IBillingService {
    /**
     * Created by the first getInstance(Context) call; the no-argument getInstance throws until
     * then.
     */
    private static IBillingService INSTANCE;
    private BillingClient billingClient;
    /**
     * Null means no OK response yet; afterwards each OK response appends to the existing list
     * instead of replacing it.
     */
    private List<ProductDetails> productDetailsListSubs;
    private List<ProductDetails> productDetailsListInApp;

    /**
     * Null until handlePurchases first runs; launchBillingFlow refuses to start while it is null.
     */
    private List<Purchase> purchaseList;

    private SharedPreferences sharedPreferences;

    /**
     * Maps the ISO 8601 billing period codes reported by Play to display labels; any other period
     * yields a null label.
     */
    private Map<String, String> BILLING_NAME_MAP = new HashMap<>();

    private Gson gson;

    private BillingServiceImpl(Context context) {
        productDetailsListSubs = null;
        productDetailsListInApp = null;
        purchaseList = null;

        gson = new Gson();

        // Holds one key, "inAppPurchaseTokenNProductId", whose value is a JSON object mapping
        // purchase token to product id.
        sharedPreferences = context.getSharedPreferences("sp_premium", context.MODE_PRIVATE);

        BILLING_NAME_MAP.put("P1W", "1 Week");
        BILLING_NAME_MAP.put("P1M", "1 Month");
        BILLING_NAME_MAP.put("P3M", "3 Months");

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           List<Purchase> purchases) {
                // Only OK results are processed; other codes, such as a cancelled purchase, are
                // ignored here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(purchases);
                }
            }
        };

        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Connecting at construction starts the purchase and product queries before any screen
        // asks for plans.
        startConnection();
    }

    /**
     * Double-checked locking creates one instance; the context is used only on the first call and
     * later contexts are ignored.
     */
    public static IBillingService getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BillingServiceImpl.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingServiceImpl(context);
                }
            }
        }

        return INSTANCE;
    }

    public static IBillingService getInstance() {
        if (INSTANCE == null) {
            throw new RuntimeException("Billing service not initialized");
        }

        return INSTANCE;
    }

    /**
     * Returns only the first subscription product details.
     */
    public List<ProductDetails> getSubsProductDetails() throws BillingException {
        if (productDetailsListSubs == null) {
            throw new BillingException("Could not fetched product details yet");
        }
        for (ProductDetails productDetails : productDetailsListSubs) {
            return Arrays.asList(productDetails);
        }

        return Collections.emptyList();
    }

    /**
     * Returns a new list, so changes by the caller do not alter the cached details.
     */
    public List<ProductDetails> getInAppProductDetails() throws BillingException {
        if (productDetailsListInApp == null) {
            throw new BillingException("Could not fetched product details yet");
        }

        List<ProductDetails> list = new LinkedList<>();
        for (ProductDetails productDetails : productDetailsListInApp) {
            list.add(productDetails);
        }

        return list;
    }

    /**
     * Converts each in-app product into a plan in the order the details were received; throws
     * while details are not fetched.
     */
    @Override
    public List<InAppProductPlan> getInAppPlans() throws BillingException {
        List<ProductDetails> productDetailsList = getInAppProductDetails();
        List<InAppProductPlan> list = new LinkedList<>();

        for (ProductDetails productDetails : productDetailsList) {

            list.add(convertToInAppProductPlan(productDetails));

        }

        return list;
    }

    /**
     * Each offer of a product becomes a plan keyed by product id plus base plan id. Offers sharing
     * a key merge into one plan carrying the lower price as discounted and the other offer's
     * original price. For example, base 10,000,000 micros then offer 7,000,000 gives discounted
     * 7,000,000, original 10,000,000 and "30" percent, from round((1 - 0.7) * 100). When offers
     * share a key and price, the first one is kept.
     */
    @Override
    public List<SubscriptionPlan> getSubscriptionPlans() throws BillingException {
        List<ProductDetails> productDetailsList = getSubsProductDetails();
        Map<String, SubscriptionPlan> map = new HashMap<>();
        if (productDetailsList != null && !productDetailsList.isEmpty()) {

            for (ProductDetails productDetails : productDetailsList) {

                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = productDetails.getSubscriptionOfferDetails();
                for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionOfferDetailsList) {
                    SubscriptionPlan subscriptionPlan = convertToSubscriptionPlan(productDetails, offerDetails);
                    String key = subscriptionPlan.getId() + subscriptionPlan.getBasePlanId();
                    if (map.containsKey(key)) {
                        SubscriptionPlan sp = map.get(key);
                        if (sp.getDiscountedPriceMicros() != subscriptionPlan.getDiscountedPriceMicros()) {
                            // Keep the cheaper offer, with the higher price as the original price
                            if (sp.getDiscountedPriceMicros() < subscriptionPlan.getDiscountedPriceMicros()) {
                                sp.setOriginalPriceMicros(subscriptionPlan.getOriginalPriceMicros());
                                sp.setOriginalPriceFormatted(subscriptionPlan.getOriginalPriceFormatted());
                                subscriptionPlan = sp;
                            } else {
                                subscriptionPlan.setOriginalPriceMicros(sp.getOriginalPriceMicros());
                                subscriptionPlan.setOriginalPriceFormatted(sp.getOriginalPriceFormatted());
                            }
                            map.put(key, subscriptionPlan);
                        }
                    } else {
                        map.put(key, subscriptionPlan);
                    }
                }
            }
        }

        List<SubscriptionPlan> result = new LinkedList<>();
        for(Map.Entry<String, SubscriptionPlan> entry : map.entrySet()) {

            if (entry.getValue().getDiscountedPriceMicros() != entry.getValue().getOriginalPriceMicros()) {
                int discount = Math.round((1 - (float) entry.getValue().getDiscountedPriceMicros()/ entry.getValue().getOriginalPriceMicros()) * 100);

                entry.getValue().setDiscountPercentageFormatted(String.valueOf(discount));
            }

            result.add(entry.getValue());

        }

        // HashMap order is arbitrary, so sorting by ascending discounted price fixes the display
        // order; plans with equal prices keep whatever order the map produced.
        Collections.sort(result, new Comparator<SubscriptionPlan>() {
            public int compare(SubscriptionPlan a, SubscriptionPlan b) {
                if (a.getDiscountedPriceMicros() < b.getDiscountedPriceMicros()) {
                    return -1;
                } else if (a.getDiscountedPriceMicros() > b.getDiscountedPriceMicros()) {
                    return 1;
                }

                return 0;
            }
        });

        return result;
    }

    /**
     * Returns without doing anything when a premium user selects the subscription product. It
     * throws if purchases were never fetched. If the client is disconnected it starts reconnecting
     * and returns without launching, so the user has to try again.
     */
    @Override
    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken) throws BillingException {

        if (InMemoryCache.myself != null && InMemoryCache.myself.getPremiumUser() && productDetails.getProductId().equals(RemoteConfigService.getInstance().getSubsProductId())) {
            return;
        }

        if (purchaseList == null) {
            throw new BillingException("Could not fetched purchases yet");
        }

        if (!billingClient.isReady()) {
            startConnection();
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> list = new LinkedList<>();
        BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
        builder.setProductDetails(productDetails);
        // A null token skips the offer token, as for one-time products, which have no offers.
        if (offerToken != null) {
            builder.setOfferToken(offerToken);
        }
        list.add(builder.build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(list)
                .build();

        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * On OK setup the three queries run in parallel and may finish in any order. A disconnect is
     * not handled here; reconnection only happens through launchBillingFlow.
     */
    private void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    queryPurchases();
                    queryProductDetailsSubs();
                    queryProductDetailsInApp();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProductDetailsSubs() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(RemoteConfigService.getInstance().getSubsProductId())
                .setProductType(BillingClient.ProductType.SUBS)
                .build();


        List<QueryProductDetailsParams.Product> productList = new LinkedList<>();
        productList.add(product);

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(
                    BillingResult billingResult,
                    List<ProductDetails> productDetailsList) {
                // Process the result
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The list is created even for an empty response, so getters stop throwing and
                    // return an empty result.
                    if (productDetailsListSubs == null) {
                        productDetailsListSubs = new LinkedList<>();
                    }

                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        productDetailsListSubs.addAll(productDetailsList);
                    }
                }
            }
        };

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                productDetailsResponseListener
        );
    }

    /**
     * Builds one INAPP product entry per configured id, in the configured order.
     */
    private void queryProductDetailsInApp() {
        String[] inAppIds = RemoteConfigService.getInstance().getInAppProductIds();


        List<QueryProductDetailsParams.Product> productList = new LinkedList<>();
        for (int i = 0; i < inAppIds.length; i++ ) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(inAppIds[i])
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }


        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(
                    BillingResult billingResult,
                    List<ProductDetails> productDetailsList) {
                // Process the result
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (productDetailsListInApp == null) {
                        productDetailsListInApp = new LinkedList<>();
                    }

                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                        productDetailsListInApp.addAll(productDetailsList);
                    }
                }
            }
        };

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                productDetailsResponseListener
        );
    }

    /**
     * Only subscription purchases are queried here; in-app purchases reach handlePurchases only
     * through the purchase update listener.
     */
    private void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(purchases);
                }
            }
        };

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                purchasesResponseListener
        );
    }


    /**
     * Creating the list even when purchases is null or empty marks purchases as fetched for
     * launchBillingFlow.
     */
    private void handlePurchases(List<Purchase> purchases) {
        if (purchaseList == null) {
            purchaseList = new LinkedList<>();
        }

        if (purchases != null && !purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Ignores pending or other non-purchased states. Only the first product id of a purchase is
     * used throughout.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseList.add(purchase);
            // Remember in-app purchase tokens until the backend has confirmed them
            if (Arrays.asList(RemoteConfigService.getInstance().getInAppProductIds()).contains(purchase.getProducts().get(0)) ) {
                Map<String, String> map;
                // Reads the existing token map so that earlier unconfirmed tokens are kept when a
                // new one is added.
                if (sharedPreferences.getString("inAppPurchaseTokenNProductId", null) != null) {
                    map = gson.fromJson(sharedPreferences.getString("inAppPurchaseTokenNProductId", null), Map.class);
                } else {
                    map = new HashMap<>();
                }

                map.put(purchase.getPurchaseToken(), purchase.getProducts().get(0));
                sharedPreferences.edit().putString("inAppPurchaseTokenNProductId", gson.toJson(map)).commit();
            }

            // Called for every purchased item, subscriptions included, each time purchases are
            // handled. The token is stored above before this call, so it stays recorded if the
            // call fails or returns no success code.
            CoinBalanceResponse coinBalanceResponse = APIService.sendPurchaseToken(purchase.getPurchaseToken(), purchase.getProducts().get(0));
            // A code containing "200" counts as confirmed, and the token is dropped from the
            // stored map. When nothing was stored, Gson returns null for the null string and the
            // map is skipped.
            if (coinBalanceResponse != null && coinBalanceResponse.getCode().contains("200")) {
                Map<String, String> map = gson.fromJson(sharedPreferences.getString("inAppPurchaseTokenNProductId", null), Map.class);
                if (map != null) {
                    map.remove(purchase.getPurchaseToken());

                    sharedPreferences.edit().putString("inAppPurchaseTokenNProductId", gson.toJson(map)).commit();
                }
            }

            // Balance and premium state change only when the backend reports more than zero coins
            // credited for this purchase.
            if (coinBalanceResponse != null && coinBalanceResponse.getCoinBalance() != null && coinBalanceResponse != null && coinBalanceResponse.getCoinBalance().getCoinsCredited() != null && coinBalanceResponse.getCoinBalance().getCoinsCredited() > 0) {
                InMemoryCache.updateMyCoinBalanceNNotify(coinBalanceResponse.getCoinBalance());

                if (purchase.getProducts().get(0).equalsIgnoreCase(RemoteConfigService.getInstance().getSubsProductId())) {
                    InMemoryCache.myself.setPremiumUser(true);
                }

            }
        }
    }

    /**
     * Every price field comes from the first pricing phase, so original and discounted prices
     * start equal. getSubscriptionPlans sets them apart when offers are merged.
     */
    private SubscriptionPlan convertToSubscriptionPlan(ProductDetails productDetails, ProductDetails.SubscriptionOfferDetails offerDetails) {
        SubscriptionPlan subscriptionPlan = new SubscriptionPlan();
        subscriptionPlan.setId(productDetails.getProductId());
        subscriptionPlan.setTitle(productDetails.getTitle());
        subscriptionPlan.setDescription(productDetails.getDescription());

        subscriptionPlan.setBasePlanId(offerDetails.getBasePlanId());
        subscriptionPlan.setOriginalPriceFormatted(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        subscriptionPlan.setOriginalPriceMicros(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
        subscriptionPlan.setDiscountedPriceFormatted(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
        subscriptionPlan.setDiscountedPriceMicros(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
        subscriptionPlan.setOfferToken(offerDetails.getOfferToken());
        subscriptionPlan.setOfferId(offerDetails.getOfferId());
        subscriptionPlan.setBillingPeriod(BILLING_NAME_MAP.get(offerDetails.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod()));
        subscriptionPlan.setProductDetails(productDetails);

        return subscriptionPlan;
    }

    /**
     * Uses the product name rather than the title, and reads the price from the one-time purchase
     * offer that INAPP products carry.
     */
    private InAppProductPlan convertToInAppProductPlan(ProductDetails productDetails) {

        InAppProductPlan inAppProductPlan = new InAppProductPlan();
        inAppProductPlan.setId(productDetails.getProductId());
        inAppProductPlan.setTitle(productDetails.getName());
        inAppProductPlan.setDescription(productDetails.getDescription());
        inAppProductPlan.setOriginalPriceFormatted(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
        inAppProductPlan.setProductDetails(productDetails);

        return inAppProductPlan;
    }

}
