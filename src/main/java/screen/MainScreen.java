/*
 * Puts the splash screen into the fragment container on a fresh start, and keeps whatever fragment
 * the system restored otherwise. connect stores the server address and credentials, then asks the
 * system for VPN consent. Either way, the consent result ends in onActivityResult, which hands it
 * to the presenter of the fragment now in the container, but only if that presenter is a
 * MainPresenter. Back is routed by which fragment is currently shown.
 */
package screen;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.me.fastnet.vpn.R;

import app.main.MainPresenter;
import galdefen.polymorphy.alarm.cn.App;
import ui.BaseFragment;
import ui.MainFragment;

/**
 * The launcher activity: shows the splash screen, then the screens that the app moves to, and asks
 * for the VPN permission before an OpenConnect tunnel starts.
 */
public class MainScreen extends BaseActivity {
    /**
     * Request code that tags the consent screen's result, so onActivityResult forwards only that
     * result to the presenter.
     */
    private static final int REQUEST_VPN = 1;
    private String serverAddress;
    private String username;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        App.getInstance().setActivity(this);
        // Only on a fresh start: after a restore the fragment manager brings back the shown
        // fragment, and replacing it here would show the splash again.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_activity_main, Screens.splashFragment()).commit();
    }

    /**
     * The fields are set before prepare because the result can be handled synchronously inside
     * this call, and the presenter may read them then.
     */
    public void connect(String ip, String username, String password) {
        this.serverAddress = ip;
        this.username = username;
        this.password = password;
        // prepare returns null when consent was already given; the RESULT_OK path is then taken at
        // once with no consent screen, so both cases arrive at onActivityResult.
        Intent intent = VpnService.prepare(this);
        if (intent != null)
            startActivityForResult(intent, REQUEST_VPN);
        else
            onActivityResult(REQUEST_VPN, RESULT_OK, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_activity_main);
        // Any other request code, or a container fragment whose presenter is not a MainPresenter
        // (the splash or settings screen, for example), drops the result silently.
        if (requestCode == REQUEST_VPN && fragment instanceof BaseFragment && ((BaseFragment) fragment).presenter instanceof MainPresenter)
            ((MainPresenter) ((BaseFragment) fragment).presenter).onActivityResult(requestCode, resultCode, data);
    }

    /** On the main screen back closes an open drawer, else leaves the app; elsewhere it goes back. */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_activity_main);
        if (fragment instanceof MainFragment && ((MainFragment) fragment).isDrawerOpen())
            ((MainFragment) fragment).closeDrawer();
        else if (fragment instanceof MainFragment)
            finish();
        else
            super.onBackPressed();
    }

    /**
     * These three getters return null until connect has run once.
     */
    public String getServerAddress() {
        return serverAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
