// Stand-in for Google Mobile Ads (not rebuilt): an interstitial whose ad network cannot be reached.
// Every load fails later, on the main looper; isLoaded() stays false, so show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(() -> adListener);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
