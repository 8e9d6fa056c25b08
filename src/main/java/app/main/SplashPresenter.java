/*
 * Runs the splash screen: it types the title, loads a banner and two interstitials, and moves the
 * main frame to the main fragment. Navigation comes from two Timers: a 3 s one started when the
 * banner loads or fails twice, and an 8 s timeout started in initialize, and each cancels the
 * other. The interstitials live in static fields so they outlive this presenter, while adLoaded,
 * adFailCount and both timers are shared between ad callbacks and Timer threads.
 */
package app.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.me.fastnet.vpn.R;

import galdefen.polymorphy.alarm.cn.App;
import galdefen.polymorphy.alarm.cn.AppModule;

import callbacks.ConnectCallback;
import screen.BaseActivity;
import screen.Screens;
import ui.BaseFragment;
import ui.SplashFragment;
import WebService.Smart.SmartConfig;
import WebService.Account.AccountInfo;
import WebService.Server.ServerInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SplashPresenter extends BasePresenter {
    public static AccountInfo accountInfo;
    public static ServerInfo serverInfo;
    public static InterstitialAd interstitialConnected;
    public static InterstitialAd interstitialDisconnected;
    public static ArrayList<SmartConfig> smartConfigs;
    /**
     * Counts banner failures across all loadBannerAd calls, including the timeout's retry, and is
     * never reset, so later failures add to earlier ones.
     */
    private int adFailCount = 0;
    /**
     * Set only in onAdLoaded and read by the timeout task on its Timer thread.
     */
    private Boolean adLoaded = false;
    private Context context;
    private Timer navigateTimer;
    private Timer timeoutTimer;

    /**
     * Prefers this presenter's disconnected interstitial, falls back to MainPresenter's, and drops
     * the shown ad's reference so it cannot be shown twice; if neither is loaded nothing shows.
     * App.isRequesting is cleared in every case.
     */
    private void showPendingAd() {
        if (interstitialDisconnected == null || !interstitialDisconnected.isLoaded()) {
            if (MainPresenter.disconnectedInterstitial != null && MainPresenter.disconnectedInterstitial.isLoaded()) {
                MainPresenter.disconnectAdShown = true;
                MainPresenter.disconnectedInterstitial.show();
                MainPresenter.disconnectedInterstitial = null;
            }
        } else {
            MainPresenter.disconnectAdShown = true;
            interstitialDisconnected.show();
            interstitialDisconnected = null;
        }
        App.isRequesting = false;
    }

    private void loadConnectedAd() {
        // Because && binds before ||, the ad loads when context is set and App.isRequesting is
        // null, or whenever App.isRequesting is false.
        if (this.context != null && App.isRequesting == null || !App.isRequesting) {
            interstitialConnected = new InterstitialAd(App.getInstance().getContext());
            interstitialConnected.setAdUnitId(App.getInstance().getContext().getString(R.string.mInterstitialAdWhileConnected));
            interstitialConnected.loadAd(new AdRequest.Builder().build());
        }
    }

    private void loadDisconnectedAd() {
        // Nothing loads until setContext has supplied a context.
        if (this.context != null) {
            interstitialDisconnected = new InterstitialAd(App.getInstance().getContext());
            interstitialDisconnected.setAdUnitId(App.getInstance().getContext().getString(R.string.mInterstitialAdWhileDisconnected));
            interstitialDisconnected.loadAd(new AdRequest.Builder().build());
        }
    }

    private void scheduleTimeout() {
        // Fallback after 8 s. If the banner has loaded, the 3 s timer is cancelled and the main
        // fragment is shown directly. Otherwise the banner is tried once more and navigation
        // happens 4 s later unless it has happened already, about 12 s after start.
        this.timeoutTimer = new Timer();
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Banner loaded: any pending navigation is cancelled and the main fragment is
                // shown directly from the Timer thread; an IllegalStateException from showFragment
                // ends the task without navigating.
                if (SplashPresenter.this.adLoaded) {
                    try {
                        if (SplashPresenter.this.navigateTimer != null) {
                            SplashPresenter.this.navigateTimer.cancel();
                            SplashPresenter.this.navigateTimer = null;
                        }
                        App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.mainFragment());
                        return;
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
                // Banner not loaded yet: retry once more, then move on after a short delay
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SplashPresenter.this.loadBannerAd();
                    }
                });
                // Skipped once the frame no longer holds the SplashFragment, so navigation that
                // already happened is not repeated.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SplashPresenter.this.navigateTimer != null) {
                            SplashPresenter.this.navigateTimer.cancel();
                            SplashPresenter.this.navigateTimer = null;
                        }
                        if (App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof SplashFragment)
                            App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.mainFragment());
                    }
                }, 4000);
            }
        }, 8000);
    }

    /**
     * Types the title with a delay of 150 and no sound.
     */
    private void configureLogo() {
        ((SplashFragment) this.fragment).getTypeWriter().setDelay(150);
        ((SplashFragment) this.fragment).getTypeWriter().setWithMusic(false);
        ((SplashFragment) this.fragment).getTypeWriter().typeText("Fastest Vpn");
    }

    /**
     * Runs 3 s after the banner loads or fails for good, and first cancels the 8 s timeout.
     * Navigation happens only while the container still holds a SplashFragment, so a late call
     * does not replace the main screen.
     */
    private void scheduleNavigation() {
        // Cancelling the old timer first keeps a single 3 s task queued, even when a retry
        // succeeds after an earlier failure.
        if (this.navigateTimer != null)
            this.navigateTimer.cancel();
        this.navigateTimer = new Timer();
        this.navigateTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (SplashPresenter.this.timeoutTimer != null) {
                        SplashPresenter.this.timeoutTimer.cancel();
                        SplashPresenter.this.timeoutTimer = null;
                    }
                    if (App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof SplashFragment) {
                        App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.mainFragment());
                    }
                } catch (IllegalStateException e) {
                }
            }
        }, 3000);
    }

    private void loadBannerAd() {
        ((SplashFragment) this.fragment).getAdView().loadAd(new AdRequest.Builder().build());
        ((SplashFragment) this.fragment).getAdView().setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                // Example: the first failure makes the count 1 and retries at once; the second
                // makes it 2 and schedules navigation.
                SplashPresenter.this.adFailCount++;
                if (SplashPresenter.this.adFailCount < 2) {
                    SplashPresenter.this.loadBannerAd();
                } else {
                    SplashPresenter.this.scheduleNavigation();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
                Log.e("SplashPresenter", "Loaded : !!!");
                SplashPresenter.this.adLoaded = true;
                SplashPresenter.this.scheduleNavigation();
            }
        });
    }

    @Override
    public void initialize() {
        super.initialize();
        // If the current activity was started with the showDisFull extra, a pending disconnected
        // interstitial is shown before the splash work starts.
        if (App.getInstance().getCurrentActivity() != null && App.getInstance().getCurrentActivity().getIntent().hasExtra("showDisFull")) {
            showPendingAd();
        }
        loadBannerAd();
        loadConnectedAd();
        loadDisconnectedAd();
        configureLogo();
        // Scheduled last, after the banner request and the typed logo have started.
        scheduleTimeout();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void attachView(BaseActivity host, View root, BaseFragment fragment) {
        super.attachView(host, root, fragment);
        App.getInstance().loadCurrentServerData((ConnectCallback) null);
        new AppModule();
    }
}
