/*
 * Per-network ad operations: banners, native ads keyed by name, and interstitials, with readiness
 * checks so callers can pick whichever network has an ad.
 */
package strangers.chat.monetisation;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

//This interface is specific to vendor
public interface AdVendorService {

    void loadBannerAd(Activity activity, String adId, RelativeLayout adView);

    void loadNativeAds(Activity activity, final String adId, String adName);

    boolean isNativeAdLoaded(String adName);

    void inflateNativeAd(Activity activity, View nativeView, String adName);

    void loadInterstitialAd(Activity activity, String adId);

    void showInterstitialAd(Activity activity);

    boolean isInterstitialAdReady();

    void destroyAds();

}
