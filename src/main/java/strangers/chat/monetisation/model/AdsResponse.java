/*
 * Ad configuration for two vendors, admob and fan, with Lombok-generated accessors.
 */
package strangers.chat.monetisation.model;

import lombok.Data;

@Data
public class AdsResponse {

    private Ad admob;
    private Ad fan;
}
