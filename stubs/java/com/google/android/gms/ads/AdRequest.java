// Stand-in for Google Mobile Ads (not rebuilt): an ad request that no ad network will answer.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    /** The network's answer to a load: a failure, later, on the main looper, to the listener set by then. */
    static void failLater(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null)
                    listener.get().onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
