/*
 * Fills the VPN status screen from App and MainPresenter state. attachView gets the
 * activity-scoped VpnVolumeViewModel and a main-looper Handler, renders once and starts a 1 s
 * refresh Timer. Every render goes through showConnectedState, which either fills the detail views
 * or shows the no-connection container, and stopRefreshTimer cancels both Timers and stops the
 * host.
 */
package app.main;

import ViewModel.VpnVolumeViewModel;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.me.fastnet.vpn.R;

import galdefen.polymorphy.alarm.cn.App;

import java.util.Timer;
import java.util.TimerTask;

import screen.BaseActivity;
import ui.BaseFragment;
import ui.VpnProfileFragment;
import WebService.ConnectedServer;
import WebService.PersonalIp.IpInfo;

public class StatusPresenter extends BasePresenter {
    /**
     * Created in attachView; until then the clock task skips its tick.
     */
    private Handler uiHandler;
    private Timer refreshTimer;
    private Timer clockTimer;
    private VpnVolumeViewModel volumeViewModel;

    /**
     * Created at most once; every 1000 ms it posts showConnectedState to the main thread, but only
     * while MainPresenter.connectionState is 3.
     */
    private void startRefreshTimer() {
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            this.refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (MainPresenter.connectionState == 3) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                StatusPresenter.this.showConnectedState();
                            }
                        });
                    }
                }
            }, 0, 1000);
        }
    }

    private void showConnectedState() {
        // State 1 fills every detail view, starts the clock and observes both volumes; any other
        // state hides the details and shows the no-connection container.
        if (MainPresenter.connectionState == 1) {
            observeUploadVolume();
            observeDownloadVolume();
            showCountryInfo();
            startClockUpdates();
            showConnectionType();
            showServerInfo();
            showSelfIpInfo();
            return;
        }
        ((VpnProfileFragment) this.fragment).getDetailsContainer().setVisibility(View.GONE);
        ((VpnProfileFragment) this.fragment).getNoConnectContainer().setVisibility(View.VISIBLE);
    }

    private void showServerInfo() {
        ConnectedServer info = App.getInstance().getConnectedServer();
        App.getInstance().loadImage(info.imageUrl, ((VpnProfileFragment) this.fragment).getIpImage());
        ((VpnProfileFragment) this.fragment).getIpAddressText().setText(info.ip);
    }

    private void showSelfIpInfo() {
        IpInfo info = App.getInstance().getPersonalIpInfo();
        App.getInstance().loadImage(info.imageUrl, ((VpnProfileFragment) this.fragment).getSelfIpImage());
        ((VpnProfileFragment) this.fragment).getSelfIpText().setText(info.ip);
    }

    private void showConnectionType() {
        String typeText;
        // Any type other than 200 or 300 shows the smart label.
        switch (App.getInstance().getConnectionType(100)) {
            case 200:
                typeText = App.getInstance().getContext().getString(R.string.secureType);
                break;
            case 300:
                typeText = App.getInstance().getContext().getString(R.string.fastestType);
                break;
            default:
                typeText = App.getInstance().getContext().getString(R.string.smartType);
                break;
        }
        ((VpnProfileFragment) this.fragment).getConnectionTypeText().setText("Connection : " + typeText + " - " + (MainPresenter.connectorMode ? "Cisco" : "OpenVpn"));
    }

    private void startClockUpdates() {
        // Cancelled first so repeated renders keep a single clock Timer running.
        if (this.clockTimer != null)
            this.clockTimer.cancel();
        this.clockTimer = new Timer();
        this.clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each second App formats the time since App.lastCheckTime and the text is set on
                // the main thread.
                if (StatusPresenter.this.uiHandler != null) {
                    StatusPresenter.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((VpnProfileFragment) StatusPresenter.this.fragment).getTimeText().setText(App.getInstance().formatElapsed(App.lastCheckTime));
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    private void showCountryInfo() {
        ConnectedServer info = App.getInstance().getConnectedServer();
        App.getInstance().loadImage(info.imageUrl, ((VpnProfileFragment) this.fragment).getCountryLogo());
        ((VpnProfileFragment) this.fragment).getCountryText().setText(info.country);
    }

    private void observeDownloadVolume() {
        // LiveData delivers values only while the host's lifecycle is active, and each call
        // registers one more observer.
        this.volumeViewModel.getDownloadVolume().observe(this.host, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                ((VpnProfileFragment) StatusPresenter.this.fragment).getDownloadText().setText(value);
            }
        });
    }

    private void observeUploadVolume() {
        this.volumeViewModel.getUploadVolume().observe(this.host, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                ((VpnProfileFragment) StatusPresenter.this.fragment).getUploadText().setText(value);
            }
        });
    }

    @Override
    public void attachView(BaseActivity host, View root, BaseFragment fragment) {
        super.attachView(host, root, fragment);
        // Scoped to App's current activity, so anything using that activity's provider sees the
        // same volume values.
        this.volumeViewModel = ViewModelProviders.of(App.getInstance().getCurrentActivity()).get(VpnVolumeViewModel.class);
        this.uiHandler = new Handler(Looper.getMainLooper());
        showConnectedState();
        startRefreshTimer();
    }

    public void stopRefreshTimer() {
        if (this.refreshTimer != null) {
            try {
                this.refreshTimer.cancel();
                this.refreshTimer = null;
            } catch (IllegalStateException e) {
            }
        }
        // The clock Timer is cancelled but its field keeps the old reference; a later
        // startClockUpdates cancels it again and makes a new one.
        if (this.clockTimer != null)
            this.clockTimer.cancel();
        this.host.stop();
    }
}
