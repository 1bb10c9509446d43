/*
 * Holds one in-app product's id, texts, formatted original price and ProductDetails; Lombok's
 * @Data generates the accessors.
 */
package strangers.chat.billing;

import com.android.billingclient.api.ProductDetails;

import lombok.Data;

@Data
public class InAppProductPlan {
    private String id;
    private String title;
    private String description;
    private String originalPriceFormatted;
    private ProductDetails productDetails;
}
