/*
 * Keeps the last AdsResponse and resolves an ad name to a unit id from its AdMob or fan list;
 * until setAdsResponse is called, every lookup returns null.
 */
package strangers.chat.monetisation.impl;

import strangers.chat.monetisation.AdConfigService;
import strangers.chat.monetisation.model.Ad;
import strangers.chat.monetisation.model.AdUnit;
import strangers.chat.monetisation.model.AdsResponse;

public class AdConfigServiceImpl implements AdConfigService {
    private AdsResponse adsResponse;

    @Override
    public void setAdsResponse(AdsResponse adsResponse) {
        this.adsResponse = adsResponse;
    }

    @Override
    public String getAdMobAdId(String name) {
        if (adsResponse == null) {
            return null;
        }
        return getAdId(adsResponse.getAdmob(), name);
    }

    @Override
    public String getFanAdId(String name) {
        if (adsResponse == null) {
            return null;
        }
        return getAdId(adsResponse.getFan(), name);
    }

    /**
     * Returns the id of the first unit whose name matches ignoring case and is not disabled; e.g.
     * units [banner (disabled), BANNER id b2] looked up as "Banner" yield b2. The name must be
     * non-null.
     */
    private String getAdId(Ad ad, String name) {
        if (ad == null || ad.getAds() == null || ad.getAds().isEmpty())
            return null;
        for (AdUnit adUnit : ad.getAds())
            if (name.equalsIgnoreCase(adUnit.getName()) && !adUnit.isDisabled())
                return adUnit.getId();

        return null;
    }
}
