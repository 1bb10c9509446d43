package strangers.chat.monetisation;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import strangers.chat.monetisation.model.AdsResponse;

//As we use 2 ad networks (AdMob & FAN),IAdService & AdVendorService will handle the requests.
//1. IAdService : will be generic for requesting Ads and handing them forward to vendor service
//2. AdVendorService : it will be specific to vendor to load & inflate the ads.
//3. AdConfigService : it will be a cache which will hold the ad platform id's

public interface IAdService {

    /**
     * Must be called before any load. Until then every id resolves to null and nothing loads.
     */
    void setAdsResponse(AdsResponse adsResponse);
    void loadBannerAd(Activity activity, RelativeLayout adView, String name);

    /**
     * Issues noOfAds requests, all to the single vendor that the config picks.
     */
    void loadNativeAd(Activity activity, String adName, int noOfAds);

    /**
     * Fills nativeView only when an ad for adName is ready. Otherwise the view is left unchanged.
     */
    void inflateNativeAd(Activity activity, View nativeView, String adName);

    boolean isNativeAdReady(String adName);

    void loadInterstitialAd(Activity activity);

    void showInterstitialAd(Activity activity);

    boolean isInterstitialAdReady();

    void destroyAds();


}
