// Stand-in for Google Mobile Ads (not rebuilt): a banner whose ad network cannot be reached. Every
// load fails later, on the main looper, with a network error; no ad is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater(() -> adListener);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
