/*
 * Runs the main connect screen of a VPN app. It moves one toggle button through four connection
 * states and takes status from either OpenVPN broadcasts or a VPNConnector. Tapping start calls
 * startConnection and then prepareConnect, which shows getting config, arms a 30000 ms config
 * timeout and either reuses prepared splash data or fetches it. The result becomes a sorted
 * serverQueue that tryNextServer walks one entry at a time. Status updates write the static
 * connectionState, and a 1000 ms poll replays it into applyState, which sets the button,
 * animations, interstitials and reports. attachView must run before initialize, since both the
 * poll and applyState use view and uiHandler.
 */
package app.main;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import callbacks.ConnectCallback;
import callbacks.DialogInitializer;
import callbacks.RetrofitCallback;
import callbacks.ServerSelectCallback;

import cisco.ciscotype.Profile;
import cisco.ciscotype.core.OpenConnectManagementThread;
import cisco.ciscotype.core.OpenVpnService;
import cisco.ciscotype.core.ProfileManager;
import cisco.ciscotype.core.VPNConnector;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.me.fastnet.vpn.R;

import de.blinkt.openvpn.core.OpenVPNService;

import galdefen.polymorphy.alarm.cn.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import life.sabujak.roundedbutton.RoundedButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import screen.BaseActivity;
import ui.MainFragment;
import screen.MainScreen;
import screen.Screens;
import ui.ShortcutFragment;

import ui.BaseFragment;
import ui.MainView;

/**
 * Extends BasePresenter, whose host and fragment fields are read after attachView; host is cast to
 * MainScreen to start a connector session and to read its server address and credentials.
 */
public class MainPresenter extends BasePresenter {

    /**
     * The fragment cast to MainView in attachView. Nearly every step compares its button text with
     * string resources, so that text also acts as the UI-side state that guards late callbacks.
     */
    private MainView view;
    /**
     * Set by the dialog initializer and cleared after the user confirms; showDisconnectDialog does
     * nothing while it is null.
     */
    private Dialog discDialog;
    /**
     * Banner request shared by requestBannerAd; set to null after a failed load or a confirmed
     * disconnect so the next load builds a fresh one.
     */
    public static com.google.android.gms.ads.AdRequest adRequest;
    // 100 = smart (OpenVPN and OpenConnect), 200 = OpenVPN, 300 = OpenConnect
    public static int connectionMode;
    /**
     * Local fallback interstitial for the connected moment, used only when the splash instance is
     * missing or not loaded; cleared after show() and by cleanup.
     */
    public static InterstitialAd connectedInterstitial;
    public static InterstitialAd disconnectedInterstitial;
    /**
     * Receiver for "MESSAGE" status broadcasts; replaced on each registerStatusReceiver call and
     * set to null once unregistered.
     */
    private BroadcastReceiver statusReceiver;
    private IntentFilter statusFilter;
    /**
     * One-second status poll; null means no poll runs, which lets startStatusPoll be called again
     * and again without stacking timers.
     */
    private Timer pollTimer;
    /**
     * True after a user disconnect or when the screen returns to start; while true the config
     * timeout takes no action and tryNextServer skips its failure path on an empty queue.
     */
    public static Boolean userDisconnected = false;
    private Handler actionHandler;
    private Runnable stateRunnable;
    /**
     * Handler holding the delayed fetch posted by showConnectInterstitial; cancelRetry removes it
     * so at most one fetch is waiting.
     */
    private Handler retryHandler;
    private Runnable retryRunnable;
    /**
     * Counts consecutive main-banner failures in loadBannerAd; reset on a load and after the
     * second failure.
     */
    private int adFailCount = 0;
    /**
     * Created in attachView on the calling thread. Poll ticks, banner retries and the delayed
     * disconnect interstitial run through it, and applyState(1) clears all its pending callbacks.
     */
    private Handler uiHandler;
    /**
     * Set by cancelConfigTimeout when any config arrives, so a config timeout that fires later
     * does not reset the screen.
     */
    private Boolean configReceived = false;
    /**
     * Bound to the main looper in initialize; the connect timeout posts through it because Timer
     * tasks run on a background thread.
     */
    private Handler mainHandler;
    /**
     * Connection timeout timer; null means none is armed, and the task sets it back to null when
     * it runs.
     */
    private Timer connectTimer;
    /**
     * Handler and runnable of the 30000 ms config check; cancelConfigTimeout removes the runnable.
     */
    private Handler configHandler;
    private Context context;
    private Runnable configTimeout;
    /**
     * Static, so at most one 4000 ms open-failure check is pending across presenter instances; the
     * task clears it when it runs.
     */
    private static Timer openFailTimer;

    /**
     * Current connector instance; releaseConnection stops and unbinds it but keeps the reference.
     */
    private VPNConnector vpnConnector;
    /**
     * True when the current attempt uses VPNConnector instead of OpenVPN broadcasts; it picks the
     * status source in setupConnection and the 60000 or 80000 ms connect timeout.
     */
    public static Boolean connectorMode = false;
    /**
     * Connection created by bindVpnService; unbound and replaced on each call and unbound again in
     * onStop.
     */
    private ServiceConnection vpnServiceConnection;
    private static Boolean firstBindPending = false;
    /**
     * Selected region, with -1 meaning none and shown as the earth image; fetchServers uses it to
     * choose between the single region account and the server list.
     */
    private int regionId = -1;

    /**
     * Builds the dialog shown when the user taps while connected. Its instance is kept so
     * showDisconnectDialog can open it again.
     */
    private void createDisconnectDialog() {
        App.getInstance().showCustomDialog(R.layout.dialog_disc, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true, true,
                new DialogInitializer() {
                    @Override
                    public void initialize(final Dialog dialog) {
                        // Kept so showDisconnectDialog can reopen this same dialog instance.
                        discDialog = dialog;
                        AdView adViewDiscDialog = dialog.findViewById(R.id.adViewDiscDialog);
                        RoundedButton btnYesDiscDialog = dialog.findViewById(R.id.btn_yes_disc_dialog);
                        RoundedButton btnNoDiscDialog = dialog.findViewById(R.id.btn_no_disc_dialog);

                        // Fills the dialog's ad slot; a failed load retries every 3000 ms.
                        requestBannerAd(adViewDiscDialog);

                        btnYesDiscDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                discDialog = null;
                                // Set before stopping, so the config timeout and tryNextServer's
                                // empty-queue path treat what follows as a user action.
                                userDisconnected = true;
                                // Forces a fresh banner request on the next load.
                                adRequest = null;
                                stopVpn();
                                // Replaces the service binding after the stop, so only the new
                                // connection stays bound.
                                bindVpnService();
                                // The button still reads stop here, so applyState(3) skips the
                                // couldn't-connect toast and just resets the screen and reports.
                                applyState(3);
                                // The disconnected interstitial is shown 200 ms later on
                                // uiHandler, after the state change above.
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDisconnectedInterstitial();
                                    }
                                }, 200);
                            }
                        });
                        btnNoDiscDialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    private void onDialogClosed(Boolean clicked) {
    }

    /**
     * Loads adView with the shared request and builds one only if none exists. On failure the
     * shared request is dropped and the same view is loaded again after 3000 ms. The retry has no
     * count, so it repeats on each failure while uiHandler still holds the callback.
     */
    private void requestBannerAd(final AdView adView) {
        if (adRequest == null)
            adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                Log.e("MainPresenter", "onAdFaileddd: " + error);
                adRequest = null;
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestBannerAd(adView);
                    }
                }, 3000);
            }

            @Override
            public void onAdLoaded() {
                Log.e("MainPresenter", "onAdLoadeddd: ");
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
        });
    }

    /**
     * Unregisters the status receiver if there is one, ignoring IllegalArgumentException when it
     * was not registered on this context. It also drops the filter and the local connected
     * interstitial; the connector, the timers and the service binding are handled in onStop.
     */
    public void cleanup() {
        if (statusReceiver != null) {
            try {
                context.unregisterReceiver(statusReceiver);
            } catch (IllegalArgumentException ignored) {}
            statusReceiver = null;
        }
        statusFilter = null;
        connectedInterstitial = null;
    }

    /**
     * Cancels the poll, unbinds the current service connection and releases the connector and
     * receiver. The connect timer reference is dropped without cancel(), so an already scheduled
     * timeout task still runs once and clears the field itself.
     */
    public void onStop() {
        if (pollTimer != null) {
            try {
                pollTimer.cancel();
                pollTimer = null;
            } catch (IllegalStateException ignored) {}
        }
        // Unbinds only when bindVpnService has created a connection object and a context is set.
        if (context != null && vpnServiceConnection != null)
            context.unbindService(vpnServiceConnection);
        releaseConnection();
        connectTimer = null;
    }

    /**
     * Reopens the dialog built by createDisconnectDialog; before the first connected state
     * discDialog is null and the tap does nothing.
     */
    public void showDisconnectDialog() {
        if (discDialog != null)
            discDialog.show();
    }


    /**
     * Ends a connector session: asks its service to stop when one is bound, then calls stop() and
     * unbind(), swallowing IllegalArgumentException from an already-unbound connector. It also
     * clears OpenConnectManagementThread.isDisconnectAuto. The OpenVPN broadcast path is not
     * touched here.
     */
    private void stopVpn() {
        Log.e("MainPresenter", "Jordan");
        if (vpnConnector != null) {
            if (vpnConnector.service != null)
                vpnConnector.service.stopVPN();
            try {
                vpnConnector.stop();
                vpnConnector.unbind();
            } catch (IllegalArgumentException ignored) {}
        }
        OpenConnectManagementThread.isDisconnectAuto  = false;
    }

    /**
     * Replaces the looping loading animation with the success animation, played once because the
     * repeat count is 0.
     */
    private void showSuccessAnimation() {
        view.getLottieView().setVisibility(View.VISIBLE);
        view.getLottieView().setAnimation(R.raw.success);
        view.getLottieView().setRepeatCount(0);
        view.getLottieView().playAnimation();
    }

    /**
     * If the interstitial prepared on the splash screen passes its isLoaded() check, servers are fetched
     * at once. Otherwise a new one is loaded and the fetch waits 4000 ms. Any earlier pending
     * fetch is cancelled first, so only one remains.
     */
    private void showConnectInterstitial() {
        if (SplashPresenter.interstitialConnected != null && SplashPresenter.interstitialConnected.isLoaded()) {
            cancelRetry();
            // The splash ad is ready, so the fetch starts at once; the ad itself is shown later
            // from applyState(1).
            retryConnect();
        } else {
            // Drops the unready splash ad so showConnectedInterstitial falls back to the local
            // one.
            SplashPresenter.interstitialConnected = null;
            cancelRetry();
            loadConnectedInterstitial();
            retryHandler = new Handler();
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    retryConnect();
                }
            };
            // The fetch runs 4000 ms later whether or not the new ad has loaded by then.
            retryHandler.postDelayed(retryRunnable, 4000);
        }
    }

    /**
     * Builds a fresh connected interstitial with the presenter context and starts loading it; its
     * listener only logs. adShown is reset so the flag refers to this new ad. With a null context
     * nothing is built, and showConnectedInterstitial then finds no local ad.
     */
    private void loadConnectedInterstitial() {
        if (context != null) {
            adShown = false;
            connectedInterstitial = new InterstitialAd(context);
            connectedInterstitial.setAdUnitId( App.getInstance().getContext().getString(R.string.mInterstitialAdWhileConnected));
            connectedInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            connectedInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    Log.e("MainPresenter", "onAdFailedToLoad: " + i);
                }

                @Override
                public void onAdLoaded() {
                    Log.e("MainPresenter", "Loaded : !");
                }

                @Override
                public void onAdOpened() {
                    Log.e("MainPresenter", "onAdOpened: !!!");
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdImpression() {
                    Log.e("MainPresenter", "onAdImpression: !!!");
                }
            });
        }
    }

    /**
     * Removes the pending delayed fetch and forgets its handler, so a second call does nothing.
     */
    private void cancelRetry() {
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler = null;
            retryRunnable = null;
        }
    }

    /**
     * Loads a new disconnected interstitial only when the splash disconnected interstitial is missing
     * or fails its isLoaded() check.
     */
    private void loadDisconnectedInterstitial() {
        // The ad is built with the application context, yet a null presenter context still skips
        // the load.
        if (SplashPresenter.interstitialDisconnected == null || !SplashPresenter.interstitialDisconnected.isLoaded()) if (context != null) {
            disconnectAdShown = false;
            disconnectedInterstitial = new InterstitialAd(App.getInstance().getContext());
            disconnectedInterstitial.setAdUnitId( App.getInstance().getContext().getString(R.string.mInterstitialAdWhileDisconnected));
            disconnectedInterstitial.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    /**
     * Prefers the instance from the splash screen. Each instance is cleared after show() so it is
     * shown only once.
     */
    private void showConnectedInterstitial() {
        if (SplashPresenter.interstitialConnected != null && SplashPresenter.interstitialConnected.isLoaded()) {
            SplashPresenter.interstitialConnected.show();
            adShown = true;
            SplashPresenter.interstitialConnected = null;
        } else if (connectedInterstitial != null && connectedInterstitial.isLoaded()) {
            connectedInterstitial.show();
            connectedInterstitial = null;
            adShown = true;
        }
    }

    /**
     * Shows whichever disconnected interstitial is loaded, the splash instance first, and clears
     * it after show(). App.isRequesting is set to false whether or not an ad was shown.
     */
    private void showDisconnectedInterstitial() {
        if (SplashPresenter.interstitialDisconnected != null && SplashPresenter.interstitialDisconnected.isLoaded()) {
            disconnectAdShown = true;
            SplashPresenter.interstitialDisconnected.show();
            SplashPresenter.interstitialDisconnected = null;
        } else if (disconnectedInterstitial != null && disconnectedInterstitial.isLoaded()) {
            disconnectAdShown = true;
            disconnectedInterstitial.show();
            disconnectedInterstitial = null;
        }
        App.isRequesting = false;
    }

    /**
     * Loops the loading animation and uses each repeat to check the button text. Stop means the
     * connection came up, so the view switches to the success animation. Start means the attempt
     * ended, so the animation view is hidden. Each call adds one more listener to the same view.
     */
    private void startConnectingAnimation() {
        view.getLottieView().setVisibility(View.VISIBLE);
        view.getLottieView().setAnimation(R.raw.loading);
        view.getLottieView().loop(true);
        view.getLottieView().addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Compared with localized resources, so the check follows whatever text applyState
                // set last.
                if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.stop))) {
                    App.isRequesting = null;
                    // The text already reads stop, so applyState(1) skips its body and only sets
                    // connectionState to 1.
                    applyState(1);
                    // The success animation has repeat count 0, so no further repeat callbacks
                    // follow.
                    showSuccessAnimation();
                } else if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start)))
                    view.getLottieView().setVisibility(View.GONE);
            }
        });
        view.getLottieView().playAnimation();
    }

    /**
     * Sends App.lastMessage through the config API once Retrofit is ready and ignores both
     * response and failure; applyState runs it on each entry to the start state.
     */
    private void reportConnection() {
        App.getInstance().withRetrofit(new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(WebService.ConfigApi.class).sendConnectionReport(App.lastMessage).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        });
    }

    /**
     * Opens the rating dialog only when App reports that it is due.
     */
    private void showFeedbackIfNeeded() {
        if ( App.getInstance().shouldShowRate())
            showFeedbackDialog();
    }

    /**
     * Opens the share dialog only when App reports that it is due.
     */
    private void showShareIfNeeded() {
        if ( App.getInstance().shouldShowShare())
            showShareDialog();
    }

    /**
     * Restores the saved server selection into regionId, which fetchServers reads later; -1 shows
     * the earth image, and any other id loads the saved image name into the flag view.
     */
    private void loadRegionFlag() {
        regionId =  App.getInstance().getSelectedServerId();
        if (regionId == -1) {
            view.getFlagView().setImageResource(R.drawable.earth);
        } else {
            String flag =  App.getInstance().getSelectedServerImage();
             App.getInstance().loadImage(flag, view.getFlagView());
        }
    }

    /**
     * Posts App.lastMessage as an event through the server API and ignores the outcome;
     * applyState(1) calls it only when the button moves from connecting to stop.
     */
    private void sendAppEvent() {
         App.getInstance().withRetrofit(new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(WebService.ServerApi.class).sendEvent(App.lastMessage).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                });
            }
        });
    }

    /**
     * Starts a timer that fires at once and then every 1000 ms and moves each tick onto uiHandler.
     * A tick first handles reconnectPending, then replays connectionState into applyState.
     * applyState returns early when the button already shows the target text, so repeated ticks
     * only change the UI after the state changes.
     */
    private void startStatusPoll() {
        if (pollTimer == null) {
            pollTimer = new Timer();
            pollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Ticks that run before attachView has created uiHandler are dropped.
                    if (uiHandler != null)
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A set flag drops the queue head and applies the next entry once,
                                // then is cleared.
                                if (reconnectPending) {
                                    tryNextServer(true);
                                    reconnectPending = false;
                                }
                                switch (connectionState) {
                                    case 1:
                                            applyState(1);
                                        break;
                                    case 2:
                                        applyState(2);
                                        break;
                                    case 3:
                                        applyState(3);
                                        break;
                                    case 4:
                                        applyState(4);
                                        break;
                                }
                            }
                        });
                }
            }, 0, 1000);
        }
    }

    /**
     * Chooses the status source for connectionMode: 100 follows connectorMode, 200 forces the
     * OpenVPN receiver and 300 forces VPNConnector. Any other mode sets up nothing.
     */
    private void setupConnection() {
        switch (connectionMode) {
            case 100:
                if (connectorMode)
                    createVpnConnector();
                else
                    registerStatusReceiver();
                break;
            case 200:
                connectorMode = false;
                registerStatusReceiver();
                break;
            case 300:
                connectorMode = true;
                createVpnConnector();
                break;
        }
    }

    // 1 = connected, 2 = connecting, 3 = disconnected, 4 = getting config
    public static int connectionState = 3;
    /**
     * Starts empty, so the first non-null status is always handled; startOpenFailTimer also reads
     * it.
     */
    private static String lastStatus = "";
    /**
     * Servers still to try, head first. applySmartConfig connects to the head, and tryNextServer
     * removes it after a failure. The list is static and outlives a presenter instance.
     */
    public static ArrayList<WebService.Smart.SmartConfig> serverQueue = new ArrayList<>();

    /**
     * Listens for "MESSAGE" broadcasts and reads their "Status" extra. A status equal to the
     * previous one is ignored. lastStatus is static, so this filter carries over to new presenter
     * instances.
     * The previous receiver and connector are released first.
     */
    private void registerStatusReceiver() {
        releaseConnection();
        statusFilter = new IntentFilter("MESSAGE");
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // In mode 300 the connector owns the state, so OpenVPN broadcasts are dropped.
                if (connectionMode == 300)
                    return;
                if (intent.getAction() != null && intent.getAction().equals("MESSAGE")) {
                    String status = intent.getStringExtra("Status");
                    if (status != null && !lastStatus.equals(status)) {
                        Log.e("MainPresenter", "onReceive: " + status + " .... " + lastStatus);
                        lastStatus = status;
                        // Each new status arms the 4000 ms open-failure check unless one is
                        // already pending.
                        startOpenFailTimer();
                        if (status.equals("LEVEL_CONNECTED"))
                            connectionState = 1;
                        else if (status.equals("no process running")) {
                            // While servers remain queued, a stopped process is not treated as
                            // disconnected, because the next server may still be tried. The early
                            // return also skips startStatusPoll.
                            // A drop after connecting ends the attempt and its queue.
                            if (connectionState == 1)
                                serverQueue.clear();
                            if (serverQueue.size() == 0)
                                connectionState = 3;
                            else {
                                return;
                            }
                        } else if (status.equals("LEVEL_NOTCONNECTED")) {
                            // Handled like a stopped process. Example: connectionState 2 with
                            // three entries queued returns with no change, while an empty queue
                            // sets state 3 and makes sure the poll runs.
                            if (connectionState == 1)
                                serverQueue.clear();
                            if (serverQueue.size() == 0)
                                connectionState = 3;
                            else
                                return;
                        } else if (status.equals("LEVEL_TIMEOUT")) {
                            // A timeout while not connected drops the head server and applies the
                            // next one; the return leaves the state as it is for that new attempt.
                            if (connectionState != 1) {
                                Log.e("MainPresenter", "onReceiveTimeOut :" );
                                tryNextServer(true);
                            }
                            return;
                        } else
                            return;
                        // Makes sure the poll runs, so the new connectionState reaches the button
                        // within about one second even if onStop had cancelled the poll. Statuses
                        // that reach none of the branches above, such as
                        // LEVEL_CONNECTING_NO_SERVER_REPLY_YET, only update lastStatus and arm the
                        // open-failure check.
                        startStatusPoll();
                    }
                }
            }
        };
        // Falls back to the application context when setContext has not been called.
        if (context != null)
            registerAppReceiver(context, statusReceiver, statusFilter);
        else
            registerAppReceiver(App.getInstance().getContext(), statusReceiver, statusFilter);
    }

    /**
     * On API 33 and above the receiver is registered as not exported, so broadcasts sent by other
     * apps do not reach it; older versions use the two-argument call.
     */
    public static void registerAppReceiver(Context target, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            target.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            target.registerReceiver(receiver, filter);
    }

    /**
     * Runs once, 4000 ms after the first status of a burst. If the last status still reads
     * LEVEL_CONNECTING_NO_SERVER_REPLY_YET and the button still reads connecting, the OpenVPN
     * service is bound again. The task runs on the Timer thread and reads the view from there.
     */
    private void startOpenFailTimer() {
        if (openFailTimer == null) {
            openFailTimer = new Timer();
            openFailTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cleared first so the next status can arm a new check.
                    openFailTimer = null;
                    if (lastStatus.equals("LEVEL_CONNECTING_NO_SERVER_REPLY_YET") && view.getButtonText().equals( App.getInstance().getContext().getString(R.string.connecting))) {
                        Log.e("MainPresenter", "Open Failed!!");
                        bindVpnService();
                    }
                }
            }, 4000);
        }
    }

    /**
     * Last connector state name handled; static like lastStatus, so a repeated name is dropped
     * across instances.
     */
    private static String lastConnectionState = "";

    /**
     * Builds a VPNConnector whose updates feed the same state machine as the OpenVPN broadcasts.
     * Updates are skipped in mode 200, and a state name equal to the previous one is ignored. The
     * previous connector and receiver are released first.
     */
    private void createVpnConnector() {
        releaseConnection();
        // Falls back to the application context when setContext has not been called.
        vpnConnector = new VPNConnector(context != null ? context : App.getInstance().context, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                if (connectionMode == 200)
                    return;
                if (!lastConnectionState.equals(service.getConnectionStateName())) {
                    lastConnectionState = service.getConnectionStateName();
                    // An unreachable server while not yet connected moves on to the next queued
                    // entry; handling then continues below with the same state name.
                    if (service.getConnectionState() == OpenVpnService.STATE_UNREACHABLE) {
                        Log.e("OpenConnect", "onUpdate: " + service.getConnectionStateName() );
                        if (connectionState != 1)
                            tryNextServer(true);
                    }
                    String status = service.getConnectionStateName();
                    // A disconnected state counts only when App.isRequesting is non-null.
                    // applyState sets it to null while getting config and connecting, so
                    // disconnect reports during an attempt are ignored and the connect timeout
                    // decides instead.
                    if (App.isRequesting != null && status.equals( App.getInstance().getContext().getString(R.string.state_disconnected))) {
                        // A drop after connecting ends the attempt and its queue.
                        if (connectionState == 1)
                            serverQueue.clear();
                        if (serverQueue.size() == 0)
                            connectionState = 3;
                        else return;
                    } else if (status.equals( App.getInstance().getContext().getString(R.string.state_connected)))
                        connectionState = 1;
                    else return;
                    startStatusPoll();
                }
            }
        };
    }

    /**
     * Stops and unbinds the connector and unregisters the receiver, each guarded against
     * IllegalArgumentException when already released. vpnConnector keeps its reference, and
     * statusReceiver is cleared only when unregistering succeeds.
     */
    private void releaseConnection() {
        if (vpnConnector != null) {
            try {
                vpnConnector.stop();
                vpnConnector.unbind();
            } catch (IllegalArgumentException ignored) {}
        }
        if (statusReceiver != null) {
            try {
                context.unregisterReceiver(statusReceiver);
                statusReceiver = null;
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Resets the per-attempt flags, sets up the status source for the fixed modes and starts the
     * connect flow. Mode 100 sets nothing up here because applySmartConfig picks the receiver or
     * connector for each server.
     */
    public void startConnection() {
        userDisconnected = false;
        configReceived = false;
        disconnectAdShown = false;
        adShown = false;
        switch (connectionMode) {
            case 100:
                break;
            case 200:
                connectorMode = false;
                registerStatusReceiver();
                break;
            case 300:
                connectorMode = true;
                createVpnConnector();
                break;
        }
        prepareConnect();
    }

    /**
     * Binds the service again, stops any connector session and releases listeners before showing
     * getting config, which arms the 30000 ms config timeout. Only then is the fetch started or
     * delayed. Releasing here also removes what startConnection just created for modes 200 and
     * 300; connectWithOpenVpn and connectWithConnector create them again.
     */
    private void prepareConnect() {
        bindVpnService();
        stopVpn();
        releaseConnection();
        applyState(4);
        showConnectInterstitial();
        loadDisconnectedInterstitial();
    }

    /**
     * Single entry for the fetch, used both at once and after the 4000 ms delay.
     */
    private void retryConnect() {
        fetchServers();
    }

    /**
     * Records connectionState for states 4, 2, 1 and 3 and updates the button only when its text
     * differs from the target text, so the one-second poll can call it again and again. Any other
     * number does nothing.
     */
    private void applyState(int state) {
        switch (state) {
            case 4:
                connectionState = 4;
                if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.getting_config))) {
                    App.isRequesting = null;
                    view.setButtonText( App.getInstance().getContext().getString(R.string.getting_config));
                    view.setButtonEnabled(false);
                    view.setButtonColor(ContextCompat.getColor( App.getInstance().getContext(), R.color.colorBrown));
                    // Arms the 30000 ms config timeout once per entry into this state.
                    startConfigTimeout();
                    startConnectingAnimation();
                }
                break;
            case 2:
                connectionState = 2;
                if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.connecting))) {
                    App.isRequesting = null;
                    view.setButtonEnabled(false);
                    if (App.isRequesting != null)
                        startConnectingAnimation();
                    // Connector attempts get 60000 ms and OpenVPN attempts 80000 ms. The timer is
                    // armed only when connecting is entered, so moving on to the next queued
                    // server keeps the first deadline.
                    scheduleConnectTimeout(connectorMode ? 60000 : 80000);
                    App.isRequesting = null;
                    view.setButtonText( App.getInstance().getContext().getString(R.string.connecting));
                    view.setButtonColor(ContextCompat.getColor( App.getInstance().getContext(), R.color.colorPrimaryRed));
                }
                break;
            case 1:
                connectionState = 1;
                if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.stop))) {
                    userDisconnected = false;
                    // Clears the prepared splash data, so the next fetchServers call goes to the
                    // network.
                    SplashPresenter.smartConfigs = null;
                    SplashPresenter.serverInfo = null;
                    SplashPresenter.accountInfo = null;
                    // A new disconnect dialog is built each time the connected state is entered.
                    createDisconnectDialog();
                    onDialogClosed(true);
                    cancelHideRunnable();
                    view.setButtonEnabled(true);
                    // Removes every pending uiHandler callback, including a banner retry or a
                    // delayed disconnect interstitial.
                    if (uiHandler != null)
                        uiHandler.removeCallbacksAndMessages(null);
                    showConnectedInterstitial();
                    // The text still shows the previous state here. The success animation, the
                    // event report and isRequesting=true therefore happen only for a change from
                    // connecting to stop, not when the poll restores state 1 on a fresh screen.
                    if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.connecting))) {
                        showSuccessAnimation();
                        sendAppEvent();
                        App.isRequesting = true;
                        App.lastCheckTime = System.currentTimeMillis();
                    }
                    view.setButtonColor(ContextCompat.getColor( App.getInstance().getContext(), R.color.colorGreen));
                    view.setButtonText( App.getInstance().getContext().getString(R.string.stop));
                }
                break;
            case 3:
                connectionState = 3;
                if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start))) {
                    onDialogClosed(false);
                    userDisconnected = true;
                    cancelHideRunnable();
                    SplashPresenter.smartConfigs = null;
                    SplashPresenter.serverInfo = null;
                    SplashPresenter.accountInfo = null;
                    // Cancels the connect timeout so it cannot fire after the screen has returned
                    // to start.
                    if (connectTimer != null) {
                        connectTimer.cancel();
                        connectTimer = null;
                    }
                    cancelConfigTimeout();
                    App.lastCheckTime = 0;
                    // A stop text means a connected session ended. Any other text means an attempt
                    // failed and gets the couldn't-connect toast.
                    if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.stop))) {
                        App.isRequesting = false;
                        App.getInstance().showToast( App.getInstance().getContext().getString(R.string.couldnt_connect_try_again), Toast.LENGTH_SHORT, R.color.colorRed);
                    }
                    view.setButtonEnabled(true);
                    view.setButtonText( App.getInstance().getContext().getString(R.string.start));
                    view.setButtonColor(ContextCompat.getColor( App.getInstance().getContext(), R.color.colorAccent));
                    view.getLottieView().cancelAnimation();
                    view.getLottieView().setVisibility(View.GONE);
                    // Reported on each entry to start, after a failure as well as after a
                    // disconnect.
                    reportConnection();
                }
                break;
        }
    }

    /**
     * Starts the connection timeout. If a timer already exists, it is cancelled and scheduling
     * starts over, so only the latest delay counts. When it fires and the button still reads
     * connecting, the queue is cleared and onAllServersFailed runs on the main looper.
     */
    private void scheduleConnectTimeout(long delayMs) {
        if (connectTimer == null) {
            connectTimer = new Timer();
            connectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Reads the button text from the timer thread; once the attempt has connected
                    // or ended, the text differs and nothing is posted.
                    if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.connecting)))
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                serverQueue.clear();
                                onAllServersFailed();
                            }
                        });
                    // Clearing the field lets the next call take the create branch.
                    connectTimer = null;
                }
            }, delayMs);
        } else {
            // cancel() discards the old task, and the recursive call then finds null and creates a
            // new timer.
            connectTimer.cancel();
            connectTimer = null;
            scheduleConnectTimeout(delayMs);
        }
    }

    /**
     * Applies a single region account only while the button reads getting config, so a reply that
     * arrives after a timeout or a cancel is ignored. Modes 300 and 200 connect directly. Mode 100
     * wraps it in a one-entry list with id 1, which applyServerList then queues twice, once per
     * flag value.
     */
    private void applyOpenConnectConfig(WebService.Account.AccountInfo config) {
        if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.getting_config))) {
            cancelConfigTimeout();
            switch (connectionMode) {
                case 300:
                    connectWithConnector(config.ip, config.username, config.password, config.flagName, config.name);
                    break;
                case 200:
                    connectWithOpenVpn(config.ip, config.config, config.username, config.password, config.flagName, config.name);
                    break;
                case 100:
                    ArrayList<WebService.Smart.SmartConfig> list = new ArrayList<>();
                    list.add(new WebService.Smart.SmartConfig(1, config.config, config.ip, config.username, config.password, config.name, config.flagName));
                    applyServerList(list);
                    break;
            }
        }
    }

    /**
     * Queue entry most recently applied; written by applySmartConfig.
     */
    private WebService.Smart.SmartConfig selectedServer;

    /**
     * Sets connectorMode from the entry and sets up the matching status source before connecting,
     * so in mode 100 the source changes from entry to entry.
     */
    private void applySmartConfig(WebService.Smart.SmartConfig config) {
        selectedServer = config;
        connectorMode = config.openConnect;
        setupConnection();
        if (config.openConnect)
            connectWithConnector(config.ip, config.username, config.password, config.flagName, config.name);
        else
            connectWithOpenVpn(config.ip, config.config, config.username, config.password, config.flagName, config.name);
    }

    /**
     * Only acts while waiting for config. It stores the username in App.lastMessage, which
     * sendAppEvent and reportConnection send later. Mode 300 uses the connector; every other mode
     * uses OpenVPN.
     */
    private void applyServerInfo(WebService.Server.ServerInfo info) {
        if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.getting_config))) {
            cancelConfigTimeout();
            App.lastMessage = info.getUsername();
            if (connectionMode == 300) {
                connectWithConnector(info.getIp(), info.getUsername(), info.getPassword(), info.flagName, info.name);
            } else
                connectWithOpenVpn(info.getIp(), info.getConfig(), info.getUsername(), info.getPassword(), info.flagName, info.name);
        }
    }

    /**
     * Does nothing once the button is back at start, so a config that arrives after a reset cannot
     * start a session. Otherwise it creates a new connector, saves the server for display, enters
     * connecting and asks the host screen to connect.
     */
    private void connectWithConnector(String ip, String username, String password, String flagName, String name) {
        if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start))) {
            createVpnConnector();
            App.getInstance().saveConnectedServer(ip, flagName, name);
            applyState(2);
            ((MainScreen) host).connect(ip, username, password);
        }
    }

    /**
     * Uses the same start-text guard as connectWithConnector. It registers the broadcast receiver
     * before the session starts, so statuses are caught from the first one.
     */
    private void connectWithOpenVpn(String ip, String config, String username, String password, String flagName, String name) {
        if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start))) {
            registerStatusReceiver();
            App.getInstance().saveConnectedServer(ip, flagName, name);
            applyState(2);
            try {
                // A RemoteException is swallowed; if no status follows, the connect timeout later
                // returns the screen to start.
                de.blinkt.openvpn.a_2.a( App.getInstance().getContext(), config, username, password);
            } catch (RemoteException ignored) {}
        }
    }

    /**
     * Set when a connected interstitial is shown; reset at the start of each attempt and when a
     * new local ad is loaded.
     */
    public static Boolean adShown = false;
    public static Boolean disconnectAdShown = false;
    /**
     * Read by each poll tick, which advances the queue once and clears it.
     */
    public static boolean reconnectPending;

    /**
     * Chooses between prepared splash data and a network fetch. In settings mode "0", connection
     * mode 100 without a region uses smartConfigs, and any other mode without a region uses
     * serverInfo. Outside mode "0", no region means smartConfigs. A selected region always uses
     * accountInfo. A missing prepared value falls back to loadCurrentServerData, whose callbacks
     * feed the same apply methods.
     */
    private void fetchServers() {
        boolean shouldFetchServers = false;
        if ( App.getInstance().getSettings().mode.equals("0")) {
            if (connectionMode == 100) {
                if (regionId != -1) {
                    if (SplashPresenter.accountInfo != null)
                        applyOpenConnectConfig(SplashPresenter.accountInfo);
                    else
                        shouldFetchServers = true;
                }
                else if (SplashPresenter.smartConfigs !=null) applyServerList(SplashPresenter.smartConfigs);
                else {
                    shouldFetchServers = true;
                }
            }
            else if (regionId == -1) {
                // In settings mode "0", outside mode 100 and with no region selected,
                // serverInfo is the prepared config used.
                if (SplashPresenter.serverInfo != null)
                    applyServerInfo(SplashPresenter.serverInfo);
                else
                    shouldFetchServers = true;
            } else {
                if (SplashPresenter.accountInfo != null)
                    applyOpenConnectConfig(SplashPresenter.accountInfo);
                else
                    shouldFetchServers = true;
            }
        } else if (regionId != -1) {
            if (SplashPresenter.accountInfo != null)
                applyOpenConnectConfig(SplashPresenter.accountInfo);
            else
                shouldFetchServers = true;
        } else {
            if (SplashPresenter.smartConfigs !=null) applyServerList(SplashPresenter.smartConfigs);
            else
            shouldFetchServers = true;
        }
        // Each apply method checks for the getting config text, so a reply after the 30000 ms
        // timeout is dropped.
        if (shouldFetchServers) {
            App.getInstance().loadCurrentServerData(new ConnectCallback() {

                @Override
                public void onServerReady(WebService.Server.ServerInfo info) {
                    applyServerInfo(info);
                }

                @Override
                public void onAccountReady(WebService.Account.AccountInfo config) {
                    applyOpenConnectConfig(config);
                }

                @Override
                public void onConfigsReady(ArrayList<WebService.Smart.SmartConfig> list) {
                    Log.e("MainPresenter", "onReadySmartData: 22" );
                    applyServerList(list);
                }

            });
        }
    }

    /**
     * Posts a 30000 ms check on a new Handler for the calling thread. It also clears
     * userDisconnected, so a disconnect made earlier does not block this check. The screen falls
     * back to start only if no config arrived, the user did not disconnect and the button still
     * reads getting config.
     */
    private void startConfigTimeout() {
        configReceived = false;
        userDisconnected = false;
        configHandler = new Handler();
        configTimeout = new Runnable() {
            @Override
            public void run() {
                if (!configReceived && !userDisconnected && view.getButtonText().equals( App.getInstance().getContext().getString(R.string.getting_config))) {
                    Log.e("MainPresenter", "run: !!" );
                    applyState(3);
                }
            }
        };
        configHandler.postDelayed(configTimeout, 30000);
    }

    /**
     * Marks the config as received even when no check was armed, which also makes a check still
     * queued on an older handler do nothing.
     */
    private void cancelConfigTimeout() {
        if (configHandler != null)
            configHandler.removeCallbacks(configTimeout);
        configReceived = true;
    }

    /**
     * Removes a pending stateRunnable and forgets its handler; does nothing when none is set.
     */
    private void cancelHideRunnable() {
        if (actionHandler != null) {
            actionHandler.removeCallbacks(stateRunnable);
            actionHandler = null;
            stateRunnable = null;
        }
    }

    private void onServerAttempt() {
    }

    /**
     * Acts only on an empty queue: it stops the connector session, binds the service again,
     * releases listeners and shows start. With entries left it does nothing, so a caller that
     * wants to abort must clear the queue first, as the connect timeout does.
     */
    private void onAllServersFailed() {
        if (serverQueue.size() == 0) {
            stopVpn();
            bindVpnService();
            releaseConnection();
            applyState(3);
        }
    }

    /**
     * With removeFirst true, the failed head is dropped and the new head applied, or the failure
     * path runs when nothing remains; with false the current head is applied. Example: a queue of
     * [A/false, A/true] loses A/false on a timeout and tries A/true, and a second timeout empties
     * it and calls onAllServersFailed. When already connected it only restores state 1.
     */
    private void tryNextServer(Boolean removeFirst) {
        if (connectionState != 1) {
            Log.e("MainPresenter", "checkServers  :  " + serverQueue.size());
            if (serverQueue.size() > 0) {
                if (removeFirst) {
                    serverQueue.remove(0);
                    if (serverQueue.size() > 0)
                        applySmartConfig(serverQueue.get(0));
                    else
                        onAllServersFailed();
                } else {
                    applySmartConfig(serverQueue.get(0));
                }
                onServerAttempt();
            } else {
                // An empty queue after a user disconnect is left alone. Otherwise mode 100 also
                // reports the failure before the screen is reset.
                if (!userDisconnected) {
                    if (connectionMode == 100) {
                        if (connectionState != 1) {
                            reportServerFailure();
                            Log.e("MainPresenter", "checkServers: !!!");
                        }
                    }
                    onAllServersFailed();

                }
            }
        } else applyState(1);
    }

    /**
     * Sends the client id and device name to the report API; the Integer reply and failures are
     * ignored.
     */
    private void reportServerFailure() {
         App.getInstance().withRetrofit(new RetrofitCallback() {
            @Override
            public void onRetrofitReady(Retrofit retrofit) {
                retrofit.create(WebService.Report.ReportApi.class).sendReport(App.getInstance().getClientId(), App.getInstance().getDeviceName()).enqueue(new Callback<Integer>() {
                    @Override
                    public void onResponse(Call<Integer> call, Response<Integer> response) {

                    }

                    @Override
                    public void onFailure(Call<Integer> call, Throwable t) {
                    }
                });
            }
        });
    }


    /**
     * Each call unbinds and replaces vpnServiceConnection, so one connection is bound at a time.
     * Nothing is bound while context is null.
     */
    private void bindVpnService() {
        if (context != null && vpnServiceConnection != null)
            context.unbindService(vpnServiceConnection);
        vpnServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                OpenVPNService openVPNService = ((OpenVPNService.a_2) service).a();
                if (openVPNService != null) {
                    if (openVPNService.f() != null) {
                        openVPNService.f().a(false);
                        if ( firstBindPending) {
                            firstBindPending = false;
                            Log.e("MainPresenter", "onServiceConnected: !");
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        if (context != null) {
            Intent intent = new Intent(context, OpenVPNService.class);
            // The action comes from a constant on OpenVPNService, and BIND_AUTO_CREATE creates the
            // service if it is not running.
            intent.setAction(OpenVPNService.b);
            context.bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Needs attachView first, since loadRegionFlag and loadBannerAd use view. It reads the
     * connection mode again with 100 as default, shows the rating and share dialogs when due, and
     * sets up the status source. It then starts the poll so the current connectionState shows, and
     * loads the region flag and the banner.
     */
    @Override
    public void initialize() {
        mainHandler = new Handler(Looper.getMainLooper());
        connectionMode = App.getInstance().getConnectionType(100);
         App.getInstance().onInitComplete();
        showFeedbackIfNeeded();
        showShareIfNeeded();
        setupConnection();
        startStatusPoll();
        loadRegionFlag();
        loadBannerAd();
    }

    /**
     * Continues a connector connect after the host's activity result. On RESULT_OK a profile is
     * created for the host's server address, and the connector service is started with its uuid
     * and the host's credentials; any other result returns the screen to start. If starting throws
     * IllegalStateException, a toast asks the user to try again and the connect timeout later
     * resets the screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Profile profile = ProfileManager.create(((MainScreen) host).getServerAddress());
            Intent openVpnService = new Intent(App.getInstance().getContext(), OpenVpnService.class);
            openVpnService.putExtra(OpenVpnService.EXTRA_UUID, profile.getUuid());
            openVpnService.putExtra(OpenVpnService.EXTRA_USERNAME, ((MainScreen) host).getUsername());
            openVpnService.putExtra(OpenVpnService.EXTRA_USERPASS, ((MainScreen) host).getPassword());
            try {
                App.getInstance().getContext().startService(openVpnService);
            } catch (IllegalStateException ignored) {
                 App.getInstance().showToast(App.getInstance().getContext().getString(R.string.not_connected_try_again), Toast.LENGTH_SHORT, R.color.colorPrimaryRed);
            }
        } else {
            applyState(3);
        }
    }

    /**
     * Context used for binding, receivers and ads; several methods fall back to the application
     * context, or skip work, while it is null.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Casts the fragment to MainView and creates uiHandler on the calling thread; both must exist
     * before the poll or any state change runs.
     */
    @Override
    public void attachView(BaseActivity hostScreen, View view, BaseFragment baseFragment) {
        super.attachView(hostScreen, view, baseFragment);
        this.view = (MainView) fragment;
        uiHandler = new Handler();
        connectionMode = App.getInstance().getConnectionType(100);

    }

    /**
     * The start text begins a connection, and any other text opens the disconnect dialog. Offline,
     * an active attempt goes to onAllServersFailed, which resets only when the queue is empty,
     * while the start state shows a no-network toast.
     */
    public void onToggleClicked() {
        if ( App.getInstance().isNetworkAvailable()) {
            if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start)))
                startConnection();
            else
                showDisconnectDialog();
        } else {
            if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start)))
                onAllServersFailed();
            else
                 App.getInstance().showToast( App.getInstance().getContext().getString(R.string.no_network), Toast.LENGTH_SHORT, R.color.colorRed);
        }
    }


    /**
     * Ignored unless the screen is waiting for config. An empty list still cancels the config
     * timeout but queues nothing. A non-empty list replaces the whole queue and starts with its
     * head.
     */
    private void applyServerList(ArrayList<WebService.Smart.SmartConfig> response) {
        if (view.getButtonText().equals( App.getInstance().getContext().getString(R.string.getting_config))) {
            cancelConfigTimeout();
            Log.e("MainPresenter", "fetchWithSmart: " + response.size());
            if (response.size() > 0) {
                // Sorts the given list in place by ascending id, so lower ids are tried first.
                Collections.sort(response, new Comparator<WebService.Smart.SmartConfig>() {
                    @Override
                    public int compare(WebService.Smart.SmartConfig a, WebService.Smart.SmartConfig b) {
                        return a.id - b.id;
                    }
                });
                serverQueue.clear();
                switch (connectionMode) {
                    // Mode 100 queues each server twice, first with false and then with true as
                    // the final flag. For ids 2 and 1 the queue becomes 1/false, 1/true, 2/false,
                    // 2/true.
                    case 100:
                        for (WebService.Smart.SmartConfig config : response) {
                            serverQueue.add(new WebService.Smart.SmartConfig(config.id, config.config, config.ip, config.username, config.password, config.name, config.flagName, false));
                            serverQueue.add(new WebService.Smart.SmartConfig(config.id, config.config, config.ip, config.username, config.password, config.name, config.flagName, true));
                        }
                        Log.e("MainPresenter", "Smart: !!! " + serverQueue.size() );
                        break;
                    case 200:
                        for (WebService.Smart.SmartConfig config : response)
                            serverQueue.add(new WebService.Smart.SmartConfig(config.id, config.config, config.ip, config.username, config.password, config.name, config.flagName, false));
                        break;
                    // Mode 300 and any other mode queue only the copy flagged true.
                    default:
                        for (WebService.Smart.SmartConfig config : response)
                            serverQueue.add(new WebService.Smart.SmartConfig(config.id, config.config, config.ip, config.username, config.password, config.name, config.flagName, true));
                        break;
                }
                // Applies the head without removing it; later failures advance the queue.
                tryNextServer(false);
            }
        }
    }

    public void showMainFragment() {
         App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.mainFragment());
    }

    public void showSettingsFragment() {
         App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.settingsFragment());
    }

    public void showVpnProfileFragment() {
         App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.vpnProfileFragment());
    }

    public void showFeedbackDialog() {

        new com.b.a.c_2.a_2( App.getInstance().getCurrentActivity())
                .a(App.getInstance().getContext().getResources().getDrawable(R.drawable.vpn, null))
                .a(5.f)
                .a("How was your experience with us?")
                .a(R.color.black)
                .b("Not Now")
                .c("Never")
                .d("Submit Feedback")
                .e("Tell us where we need to improve")
                .f("Submit")
                .g("Cancel")
                .h( App.getInstance().getContext().getString(R.string.googlePlayUrl))
                   .a(new com.b.a.c_2.a_2.a_3() {
                       @Override
                       public void a(final String feedback, final float rating) {
                          App.getInstance().withRetrofit(new RetrofitCallback() {
                              @Override
                              public void onRetrofitReady(Retrofit retrofit) {
                                  // Sends the feedback text and rating as a Gson-encoded body with
                                  // device brand and model, OS release and client id. A reply of 1
                                  // turns the rating prompt off and thanks the user; any other
                                  // reply, a null body or a network failure shows the failure
                                  // toast.
                                  retrofit.create(WebService.Feedback.FeedbackApi.class).sendFeedback(new Gson().toJson(new WebService.Feedback.FeedbackBody(0, android.os.Build.BRAND + " : " + android.os.Build.MODEL, android.os.Build.VERSION.RELEASE,  App.getInstance().getClientId(), rating, feedback, null))).enqueue(new Callback<Integer>() {
                                      @Override
                                      public void onResponse(Call<Integer> call, Response<Integer> response) {
                                          if (response.body() != null) {
                                              if (response.body() == 1) {
                                                   App.getInstance().setShowRateEnabled(false);
                                                   App.getInstance().showToast( App.getInstance().getContext().getString(R.string.tnx_for_send_report_comment), Toast.LENGTH_LONG, R.color.colorGreen);
                                              } else
                                                   App.getInstance().showToast( App.getInstance().getContext().getString(R.string.faild_to_send_report_comment), Toast.LENGTH_LONG, R.color.colorRed);
                                          } else
                                               App.getInstance().showToast( App.getInstance().getContext().getString(R.string.faild_to_send_report_comment), Toast.LENGTH_LONG, R.color.colorRed);
                                      }

                                      @Override
                                      public void onFailure(Call<Integer> call, Throwable t) {
                                           App.getInstance().showToast( App.getInstance().getContext().getString(R.string.faild_to_send_report_comment), Toast.LENGTH_LONG, R.color.colorRed);

                                      }
                                  });
                              }
                          });
                       }
                   })
                .a(new com.b.a.a_2() {
                    @Override
                    public void a() {
                         // This second callback also turns the rating prompt off.
                         App.getInstance().setShowRateEnabled(false);
                    }
                })
                .show();
    }

    /**
     * Offers two ways to share. The file option calls App.shareApp. The store option opens a
     * plain-text chooser carrying the store link from resources. Both options dismiss the dialog
     * after starting the share.
     */
    public void showShareDialog() {
         App.getInstance().showCustomDialog(R.layout.dialog_share, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true, false, new DialogInitializer() {
            @Override
            public void initialize(final Dialog dialog) {
                LinearLayout shareWithPlayStore = dialog.findViewById(R.id.container_share_via_play_store);
                LinearLayout shareWithApk = dialog.findViewById(R.id.container_share_via_apk_file);

                shareWithApk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         App.getInstance().shareApp();
                        dialog.dismiss();
                    }
                });

                shareWithPlayStore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        String shareBody = "Fastest Vpn On Google Play :  \n " +  App.getInstance().getContext().getString(R.string.googlePlayUrl);
                        String shareSub = "Fastest Vpn App";
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        App.getInstance().getCurrentActivity().startActivity(Intent.createChooser(shareIntent, "Share via"));
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Opens the shortcut screen only in the disconnected state and on API 21 or later; in every
     * other case it only shows a toast.
     */
    public void requestShortcut() {
        if (connectionState == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                 App.getInstance().showFragment(R.id.frame_activity_main, true, Screens.shortcutFragment());
            } else {
                 App.getInstance().showToast( App.getInstance().context.getString(R.string.not_access_shortcuts_api_below_21), Toast.LENGTH_SHORT, R.color.colorPrimaryDark);
            }
        } else {
             App.getInstance().showToast( App.getInstance().context.getString(R.string.not_access_shortcuts_while_vpn_connected), Toast.LENGTH_SHORT, R.color.colorPrimaryDark);
        }

    }

    /**
     * Region changes are refused unless the button reads start. The chosen id replaces regionId
     * for the next fetch, and -1 shows the earth image.
     */
    public void onRegionClick() {
        if (!view.getButtonText().equals( App.getInstance().getContext().getString(R.string.start)))
             App.getInstance().showToast( App.getInstance().getContext().getString(R.string.not_select_server_region_change), Toast.LENGTH_SHORT, R.color.colorPrimaryRed);
        else
             App.getInstance().showRegionDialog(new ServerSelectCallback() {
                @Override
                public void onServerSelected(WebService.Region.ServerItem serverItem) {
                    regionId = serverItem.id;
                    if (regionId == -1)
                        view.getFlagView().setImageResource(R.drawable.earth);
                    else
                         App.getInstance().loadImage(serverItem.flagName, view.getFlagView());
                }
            });
    }

    /**
     * Loads the main banner with a fresh request. The first failure retries at once, and the
     * second stops and resets the count, so one failing chain makes at most two loads. Each retry
     * sets a new listener on the same view.
     */
    private void loadBannerAd() {
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        view.getAdView().loadAd(request);
        view.getAdView().setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                adFailCount = 0;
            }

            @Override
            public void onAdFailedToLoad(int error) {
                adFailCount++;
                if (adFailCount < 2) {
                    loadBannerAd();
                } else
                    adFailCount = 0;
            }

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLeftApplication() {}
        });
    }

}
