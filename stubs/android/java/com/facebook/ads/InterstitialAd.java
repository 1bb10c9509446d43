// Stand-in for Audience Network's InterstitialAd: no ad network here; loadAd reports the ad
// loaded at once, and show displays nothing.
package com.facebook.ads;

import android.content.Context;

/**
 * Reaches no ad network: loadAd marks the ad loaded and calls onAdLoaded at once, before
 * returning, where Audience Network loads in the background and reports later.
 */
public class InterstitialAd implements Ad {
    private final String placementId;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        loaded = true;
        if (config.listener != null) {
            config.listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * Displays nothing and never calls onInterstitialDisplayed or onInterstitialDismissed; it only
     * reports true once loaded and not destroyed.
     */
    public boolean show() {
        return loaded && !destroyed;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void destroy() {
        destroyed = true;
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener);
        }
    }

    public static class InterstitialLoadAdConfig {
        private final InterstitialAdListener listener;

        private InterstitialLoadAdConfig(InterstitialAdListener listener) {
            this.listener = listener;
        }
    }
}
