/*
 * Mutable bean describing one subscription offer for display and purchase: product, base plan and
 * offer identifiers, display texts, original and discounted prices both as formatted strings and
 * as long amounts, a billing period and the backing ProductDetails. Every field has a plain getter
 * and setter with no validation or derivation, so whoever fills it must keep the formatted and
 * numeric prices consistent; the discount percentage is stored as given and never computed here
 * from the two long prices.
 */
package strangers.chat.billing;

import com.android.billingclient.api.ProductDetails;

public class SubscriptionPlan {
    private String id;
    private String title;
    private String description;
    private String basePlanId;
    private String originalPriceFormatted;
    private String discountedPriceFormatted;
    /**
     * Unlike the String fields, which stay null until set, these longs read 0 if never assigned,
     * so an unset price cannot be told apart from a zero amount.
     */
    private long originalPriceMicros;
    private long discountedPriceMicros;
    private String discountPercentageFormatted;
    private String offerToken;
    private String offerId;
    private String billingPeriod;
    /**
     * Keeps the full ProductDetails alongside the extracted fields, so any value not copied out
     * can still be read from it.
     */
    private ProductDetails productDetails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBasePlanId() {
        return basePlanId;
    }

    public void setBasePlanId(String basePlanId) {
        this.basePlanId = basePlanId;
    }

    public String getOriginalPriceFormatted() {
        return originalPriceFormatted;
    }

    public void setOriginalPriceFormatted(String originalPriceFormatted) {
        this.originalPriceFormatted = originalPriceFormatted;
    }

    public String getDiscountedPriceFormatted() {
        return discountedPriceFormatted;
    }

    public void setDiscountedPriceFormatted(String discountedPriceFormatted) {
        this.discountedPriceFormatted = discountedPriceFormatted;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public void setOfferToken(String offerToken) {
        this.offerToken = offerToken;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public long getOriginalPriceMicros() {
        return originalPriceMicros;
    }

    public void setOriginalPriceMicros(long originalPriceMicros) {
        this.originalPriceMicros = originalPriceMicros;
    }

    public long getDiscountedPriceMicros() {
        return discountedPriceMicros;
    }

    public void setDiscountedPriceMicros(long discountedPriceMicros) {
        this.discountedPriceMicros = discountedPriceMicros;
    }

    public String getBillingPeriod() {
        return billingPeriod;
    }

    public void setBillingPeriod(String billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public String getDiscountPercentageFormatted() {
        return discountPercentageFormatted;
    }

    public void setDiscountPercentageFormatted(String discountPercentageFormatted) {
        this.discountPercentageFormatted = discountPercentageFormatted;
    }
}
