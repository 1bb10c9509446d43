/*
 * Singleton facade that routes ad requests by ad name to one of two vendor services, preferring
 * the fan service and falling back to AdMob. Ids come from AdConfigServiceImpl, so setAdsResponse
 * must run before any load call; otherwise both lookups return null and nothing is requested. Load
 * methods pick a network by which one has a configured id, while show and inflate pick whichever
 * vendor reports a ready ad, again fan first.
 */
package strangers.chat.monetisation.impl;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Objects;

import strangers.chat.monetisation.AdConfigService;
import strangers.chat.monetisation.AdVendorService;
import strangers.chat.monetisation.IAdService;
import strangers.chat.monetisation.model.AdConstant;
import strangers.chat.monetisation.model.AdsResponse;

public class AdServiceImpl implements IAdService {

    private static IAdService adService;
    private AdConfigService adConfigService;
    private AdVendorService fanAdService;
    private AdVendorService adMobAdService;

    /**
     * Created lazily on first call; the second null check inside the lock stops two threads that
     * both saw null from each building an instance.
     */
    public static IAdService getInstance() {
        if (Objects.isNull(adService)) {
            synchronized (AdServiceImpl.class) {
                if (Objects.isNull(adService)) {
                    adService = new AdServiceImpl();
                }
            }
        }
        return adService;
    }

    @Override
    public void setAdsResponse(AdsResponse adsResponse) {
        adConfigService.setAdsResponse(adsResponse);
    }

    private AdServiceImpl() {
        fanAdService = new FanAdService();
        adMobAdService = new AdMobAdService();
        adConfigService = new AdConfigServiceImpl();
    }

    @Override
    public void loadBannerAd(Activity activity, RelativeLayout adView, String name) {
        getAdIdAndLoadBannerAd(activity, adView, name);
    }

    @Override
    public void loadNativeAd(Activity activity, String adName, int noOfAds) {
        // The fan id is looked up once and the AdMob id once per iteration. Each of the noOfAds
        // iterations issues one load, so noOfAds 3 with a fan id makes three fanAdService calls,
        // and 0 or less loads nothing.
        String adId = adConfigService.getFanAdId(adName);

        for (int count = 0; count < noOfAds; count++) {
            if (adId != null) {
                fanAdService.loadNativeAds(activity, adId, adName);
            } else {
                String adMobAdId = adConfigService.getAdMobAdId(adName);
                if (adMobAdId != null) {
                    adMobAdService.loadNativeAds(activity, adMobAdId, adName);
                }
            }
        }
    }

    @Override
    public void inflateNativeAd(Activity activity, View nativeView, String adName) {
        // The fan service wins when both vendors hold a ready ad for this name; if neither does,
        // nativeView is left unchanged.
        if (fanAdService.isNativeAdLoaded(adName)) {
            fanAdService.inflateNativeAd(activity, nativeView, adName);
        } else if (adMobAdService.isNativeAdLoaded(adName)) {
            adMobAdService.inflateNativeAd(activity, nativeView, adName);
        }
    }

    @Override
    public boolean isNativeAdReady(String adName) {
        return fanAdService.isNativeAdLoaded(adName) || adMobAdService.isNativeAdLoaded(adName);
    }

    @Override
    public void loadInterstitialAd(Activity activity) {
        String adId = adConfigService.getFanAdId(AdConstant.INTERSTITIAL_AD);
        if (adId != null) {
            fanAdService.loadInterstitialAd(activity, adId);
        } else {
            adId = adConfigService.getAdMobAdId(AdConstant.INTERSTITIAL_AD);
            if (adId != null) {
                adMobAdService.loadInterstitialAd(activity, adId);
            }
        }

    }

    @Override
    public void showInterstitialAd(Activity activity) {
        if (fanAdService.isInterstitialAdReady()) {
            fanAdService.showInterstitialAd(activity);
        } else if (adMobAdService.isInterstitialAdReady()) {
            adMobAdService.showInterstitialAd(activity);
        }
    }

    @Override
    public boolean isInterstitialAdReady() {
        return fanAdService.isInterstitialAdReady() || adMobAdService.isInterstitialAdReady();
    }

    /**
     * Only the fan service is asked to release its ads.
     */
    @Override
    public void destroyAds() {
        fanAdService.destroyAds();
    }

    /**
     * Example: a name with an enabled fan unit loads a fan banner even if AdMob also has one; with
     * no id on either network, adView gets no child view.
     */
    private void getAdIdAndLoadBannerAd(Activity activity, RelativeLayout adView, String name) {
        String adId = adConfigService.getFanAdId(name);

        if (adId != null) {
            fanAdService.loadBannerAd(activity, adId, adView);
        } else {
            adId = adConfigService.getAdMobAdId(name);
            if (adId != null) {
                adMobAdService.loadBannerAd(activity, adId, adView);
            }
        }
    }


}
