/*
 * One vendor's app id with its list of ad units; Lombok @Data generates the accessors.
 */
package strangers.chat.monetisation.model;

import java.util.List;

import lombok.Data;

@Data
public class Ad {

    private String appId;
    private List<AdUnit> ads;
}
