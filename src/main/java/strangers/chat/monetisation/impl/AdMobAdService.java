/*
 * Loads and shows AdMob banners and interstitials for an Activity. Loaded interstitials are kept
 * in interstitialToShownMap with a shown flag. showInterstitialAd takes an unshown ad, flags it,
 * shows it and at once requests a replacement from the same ad unit, so after one successful load
 * each show keeps a fresh ad in flight.
 */
package strangers.chat.monetisation.impl;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import strangers.chat.monetisation.AdVendorService;

public class AdMobAdService implements AdVendorService {
    public AdMobAdService() {
    }

    @Override
    public void loadBannerAd(Activity activity, String adId, RelativeLayout adView) {
        // The AdView gets its size and unit id and is attached to the caller's container before
        // loadAd, so the banner appears in place once the request completes.
        AdView admobView = new AdView(activity);
        admobView.setAdSize(AdSize.BANNER);
        admobView.setAdUnitId(adId);
        adView.addView(admobView);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobView.loadAd(adRequest);
    }

    @Override
    public void loadNativeAds(Activity activity, final String adId, String adName) {
    }

    @Override
    public boolean isNativeAdLoaded(String adName) {
        return false;
    }

    @Override
    public void inflateNativeAd(Activity activity, View nativeView, String adName) {
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adId) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, adId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // A loaded ad enters the map as not yet shown; on load failure nothing is
                        // stored, so isInterstitialAdReady stays false for that request.
                        interstitialToShownMap.put(ad, false);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }


    /**
     * Maps each loaded interstitial to its shown flag; shown entries stay in the map as true and
     * are skipped by later lookups.
     */
    private Map<InterstitialAd, Boolean> interstitialToShownMap = new HashMap<>();

    @Override
    public void showInterstitialAd(Activity activity) {
        InterstitialAd interstitialAd = getNotShownAndReadyInterstitialAd();

        if (interstitialAd != null) {
            interstitialToShownMap.put(interstitialAd, true);
            interstitialAd.show(activity);
            loadInterstitialAd(activity, interstitialAd.getAdUnitId());
        }
    }

    @Override
    public boolean isInterstitialAdReady() {
        return Objects.nonNull(getNotShownAndReadyInterstitialAd());
    }

    /**
     * Returns the first entry flagged false in HashMap iteration order, which is unspecified, so
     * with several ready ads the one picked is arbitrary; null when none is ready.
     */
    private InterstitialAd getNotShownAndReadyInterstitialAd() {
        for (InterstitialAd interstitialAd : interstitialToShownMap.keySet()) {
            if (interstitialToShownMap.get(interstitialAd)) {
                continue;
            }
            return interstitialAd;
        }
        return null;
    }

    @Override
    public void destroyAds() {

    }
}
