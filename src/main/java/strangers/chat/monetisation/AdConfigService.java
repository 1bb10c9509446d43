/*
 * Looks up configured ad unit ids by ad name, per ad network.
 */
package strangers.chat.monetisation;

import strangers.chat.monetisation.model.AdsResponse;

public interface AdConfigService {
    void setAdsResponse(AdsResponse adsResponse);
    String getAdMobAdId(String name);
    String getFanAdId(String name);
}
