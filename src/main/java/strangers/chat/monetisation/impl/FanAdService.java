/*
 * Keeps pools of Facebook ads SDK native ads, one pool per slot name, and one pool of interstitial
 * ads, each ad mapped to a shown flag. Loading an ad creates it, starts its asynchronous load and
 * adds it to its pool as unshown. Readiness checks and show calls scan the pool for an entry that
 * is unshown, loaded and not invalidated. Showing an ad marks it shown and at once requests a new
 * ad with the same placement id, so the pool refills. Native inflation needs a CardView holder and
 * an Activity that is a SwipeActivity.
 */
package strangers.chat.monetisation.impl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import strangers.chat.Activities.SwipeActivity;
import strangers.chat.R;
import strangers.chat.monetisation.AdVendorService;
import strangers.chat.monetisation.model.AdConstant;

public class FanAdService implements AdVendorService {

    private static final String TAG = "FAN AD";

    /**
     * Key is the slot name; the value maps each native ad loaded for that slot to whether it has
     * been inflated (true) or is still waiting (false).
     */
    private Map<String, Map<NativeAd, Boolean>> nativeAdToShownMap = new HashMap<>();
    private Map<InterstitialAd, Boolean> interstitialToShownMap = new HashMap<>();
    private Map<NativeAd, Boolean> nativeAdShownInActiveUser = new HashMap<>();

    /**
     * Creates the slot's pool on first use, so callers never get null. An unknown slot name just
     * gets an empty pool, so isNativeAdLoaded answers false for it.
     */
    private Map<NativeAd, Boolean> getNativeAdMap(String slotName){
        if(!nativeAdToShownMap.containsKey(slotName))
            nativeAdToShownMap.put(slotName, new HashMap<NativeAd, Boolean>());
        return nativeAdToShownMap.get(slotName);
    }

    @Override
    public void loadBannerAd(Activity activity, String adId, RelativeLayout view) {
        // Instantiate an AdView object.
        AdView adView = new AdView(activity, adId, AdSize.BANNER_HEIGHT_50);

        // The banner is attached before loading starts and is kept in no pool, so destroyAds does
        // not reach it.
        view.addView(adView);
        adView.loadAd();
    }

    @Override
    public void loadNativeAds(Activity activity, String adId, String slotName) {

        // A null id adds nothing to the slot's pool.
        if(adId == null)
            return;

        NativeAd fbNativeAd = new NativeAd(activity, adId);

        // All callbacks are empty; readiness is polled later through isAdLoaded and
        // isAdInvalidated rather than signalled from here.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        fbNativeAd.loadAd(
                fbNativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
       // The ad enters the pool as unshown while its load is still running; it only qualifies for
       // display once the SDK reports it loaded.
       getNativeAdMap(slotName).put(fbNativeAd, false);
    }

    @Override
    public void inflateNativeAd(Activity activity, View adsHolder, String slotName) {

        // Returns null when every pooled ad is shown, still loading or invalidated, and in that
        // case the holder is left untouched.
        NativeAd nativeAd = getNotShownAndReadyNativeAd(slotName);

        if(nativeAd != null){
            inflateAd(activity, (CardView) adsHolder, nativeAd, slotName);
            // Marking the ad shown after inflation keeps it from being picked again. With a slot
            // holding only ad A, after this A is true and a new ad B loads as false, so
            // isNativeAdLoaded stays false until B finishes.
            getNativeAdMap(slotName).put(nativeAd, true);
            loadNativeAds(activity, nativeAd.getPlacementId(), slotName);
        }
    }

    @Override
    public boolean isNativeAdLoaded(String slotName) {

        // Uses the same pick as inflateNativeAd, so a true result means the next inflateNativeAd
        // call for this slot will fill the holder.
        return getNotShownAndReadyNativeAd(slotName) != null;
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adId) {

        InterstitialAd interstitialAd = new InterstitialAd(activity, adId);


        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());

        // Added as unshown before the load completes; getNotShownAndReadyInterstitialAd skips it
        // until isAdLoaded turns true.
        interstitialToShownMap.put(interstitialAd, false);
    }

    @Override
    public void showInterstitialAd(Activity activity) {

        InterstitialAd ad = getNotShownAndReadyInterstitialAd();

        if(ad != null){
            // Flagging the ad before show() means isInterstitialAdReady called while it is on
            // screen no longer returns this ad.
            interstitialToShownMap.put(ad, true);
            ad.show();

            // Reloads with the shown ad's placement id, so each show leaves one replacement
            // loading.
            loadInterstitialAd(activity, ad.getPlacementId());
        }
    }

    @Override
    public boolean isInterstitialAdReady() {
        return getNotShownAndReadyInterstitialAd() != null;
    }

    @Override
    public void destroyAds() {

        // Every interstitial is destroyed, whether shown or not, but the entries stay in the pool.
        for (InterstitialAd ad : interstitialToShownMap.keySet()){
            ad.destroy();
        }

        // Shown native ads are never picked again and are destroyed too. Unshown ones stay: this
        // service outlives the screens, and the next screen may have loaded them already.
        for (Map<NativeAd, Boolean> slot : nativeAdToShownMap.values()){
            for (NativeAd ad : slot.keySet()){
                // Only entries flagged true are destroyed; unshown ads remain available to later
                // inflation.
                if (slot.get(ad)) ad.destroy();
            }
        }
    }

    private InterstitialAd getNotShownAndReadyInterstitialAd(){

        // HashMap iteration order is unspecified, so when several ads qualify, which one is
        // returned does not follow load order.
        for(InterstitialAd ad : interstitialToShownMap.keySet()){

            if(!interstitialToShownMap.get(ad) && ad.isAdLoaded() && !ad.isAdInvalidated()){
                return ad;
            }
        }
        return null;
    }

    private NativeAd getNotShownAndReadyNativeAd(String slotName){

        for (NativeAd nativeAd : getNativeAdMap(slotName).keySet()){

            // An ad must pass all three checks: still unshown in this slot, fully loaded, and not
            // invalidated by the SDK.
            if(!getNativeAdMap(slotName).get(nativeAd) && nativeAd.isAdLoaded() && !nativeAd.isAdInvalidated()){
                return nativeAd;
            }
        }

        return null;
    }

    private void inflateAd(Activity activity, CardView nativeAdContainer, NativeAd nativeAd, String slotName) {

        // Clears any earlier view registration for this ad before it is bound to the freshly
        // inflated views below.
        nativeAd.unregisterView();

        // Create native UI using the ad metadata.
        NativeAdLayout nativeAdLayout = new NativeAdLayout(activity);
        CardView adView = null;

        LayoutInflater inflater = LayoutInflater.from(activity);


        // The slot name, compared ignoring case, picks the layout; each of the two native slots
        // has its own card layout.
        if(slotName.equalsIgnoreCase(AdConstant.ACTIVE_USER_NATIVE_AD))
            adView = (CardView) inflater.inflate(R.layout.layout_fb_native_ad_active_users, nativeAdLayout, false);
        else if(slotName.equalsIgnoreCase(AdConstant.SWIPE_PROFILE_NATIVE_AD))
            adView = (CardView) inflater.inflate(R.layout.layout_fb_native_ad_swipe_profile, nativeAdLayout, false);

        nativeAdLayout.addView(adView);


        // Emptying the holder first keeps exactly one ad layout in it per inflation.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(nativeAdLayout);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The ad choices view is tied to both this ad and the wrapping NativeAdLayout, and goes
        // first in its cleared container.
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the card layout does not shift
        // when an ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks; media and icon are
        // passed separately below.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        ((SwipeActivity)activity).setProfilesSwiped(0);
       // The swiped-profile count is reset to zero just above, and the holder is revealed only
       // after every view is bound.
       nativeAdContainer.setVisibility(View.VISIBLE);
    }

}
