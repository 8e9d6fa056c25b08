/*
 * Drives the settings screen's connection-mode toggle, its availability views and the region flag.
 * attachView reads the stored connection type into selectedMode, adjusts the views to
 * MainPresenter.connectionState, moves the toggle to the matching position before listening for
 * changes, and loads the selected server's flag.
 */
package app.main;

import android.view.View;

import com.me.fastnet.vpn.R;

import galdefen.polymorphy.alarm.cn.App;

import callbacks.ServerSelectCallback;
import screen.BaseActivity;
import ui.BaseFragment;
import ui.SettingsFragment;
import WebService.Region.ServerItem;

public class ModeTogglePresenter extends BasePresenter {
    /**
     * Read in attachView from App.getConnectionType(100) and then updated by the toggle listener.
     */
    private int selectedMode;

    private void updateStatusViews() {
        // Any state other than 3 hides the toggle and shows the unavailable text; nothing here
        // makes them visible again.
        if (MainPresenter.connectionState != 3) {
            ((SettingsFragment) this.fragment).getConnectionToggle().setVisibility(View.GONE);
            ((SettingsFragment) this.fragment).getUnavailableText().setVisibility(View.VISIBLE);
        }
    }

    private void loadFlag() {
        // A selected server id of -1 shows the earth drawable; any other id loads the stored
        // server image.
        if (App.getInstance().getSelectedServerId() == -1) {
            ((SettingsFragment) this.fragment).getRegionImage().setImageResource(R.drawable.earth);
        } else {
            App.getInstance().loadImage(App.getInstance().getSelectedServerImage(), ((SettingsFragment) this.fragment).getRegionImage());
        }
    }

    /**
     * Maps mode to toggle position: 200 to 0, 100 to 1, 300 to 2; any other value leaves the
     * toggle as it is.
     */
    private void restoreToggleState() {
        // Connection types: 100 smart, 200 secure, 300 fastest
        switch (this.selectedMode) {
            case 100:
                ((SettingsFragment) this.fragment).getConnectionToggle().a(1, true);
                return;
            case 200:
                ((SettingsFragment) this.fragment).getConnectionToggle().a(0, true);
                return;
            case 300:
                ((SettingsFragment) this.fragment).getConnectionToggle().a(2, true);
                return;
            default:
                return;
        }
    }

    private void bindToggleListener() {
        // The position is restored before the listener is registered.
        restoreToggleState();
        ((SettingsFragment) this.fragment).getConnectionToggle().setOnToggleSwitchChangeListener(new belka.us.androidtoggleswitch.widgets.a_2.b_2() {
            @Override
            public void a(int position, boolean isChecked) {
                // Inverse of restoreToggleState: position 0 gives 200, 1 gives 100, 2 gives 300,
                // each saved through setConnectionType and kept in selectedMode; an unknown
                // position returns with nothing saved.
                int selected = 100;
                switch (position) {
                    case 0:
                        selected = 200;
                        App.getInstance().setConnectionType(selected);
                        break;
                    case 1:
                        selected = 100;
                        App.getInstance().setConnectionType(selected);
                        break;
                    case 2:
                        selected = 300;
                        App.getInstance().setConnectionType(selected);
                        break;
                    default:
                        return;
                }
                ModeTogglePresenter.this.selectedMode = selected;
            }
        });
    }

    @Override
    public void attachView(BaseActivity host, View root, BaseFragment fragment) {
        super.attachView(host, root, fragment);
        this.selectedMode = App.getInstance().getConnectionType(100);
        updateStatusViews();
        bindToggleListener();
        loadFlag();
    }

    public void refreshFlag() {
        // On selection only the flag image changes; this callback records nothing else about the
        // chosen server.
        App.getInstance().showRegionDialog(new ServerSelectCallback() {
            @Override
            public void onServerSelected(ServerItem s) {
                App.getInstance().loadImage(s.flagName, ((SettingsFragment) ModeTogglePresenter.this.fragment).getRegionImage());
            }
        });
    }
}
