package host;

import static org.junit.Assert.assertTrue;

import com.me.fastnet.vpn.R;

import org.junit.After;
import org.junit.BeforeClass;

import galdefen.polymorphy.alarm.cn.App;
import ui.MainFragment;

/**
 * Tests start the backend once, launch the app with a saved connection type (and region), and wait
 * for the main screen as a person would; the app's process ends after each test.
 */
public abstract class AppTestSupport {
    protected static final String[] API_HOSTS = {"api.primary.example", "api.secondary.example", "api.tertiary.example"};
    protected Host host;
    private int callsBefore;

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.startBackend();
    }

    @After
    public void endProcess() {
        if (host != null)
            host.finish();
        for (String name : API_HOSTS)
            Host.backend.acceptHost(name);
        Host.backend.setFeedbackAccepted(true);
        Host.backend.answerServers();
    }

    /** The main screen, after the splash, with that connection type and region (-1: none) saved. */
    protected Host mainScreen(int connectionType, int regionId) throws Exception {
        App.getInstance().setConnectionType(connectionType);
        if (regionId != -1)
            App.getInstance().saveSelectedServer(regionId, "http://api.primary.example/flags/de.png", "Region " + regionId);
        callsBefore = Host.backend.calls().size();
        host = Host.launch();
        assertTrue(host.passUntil(() -> App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof MainFragment, 10000));
        return host;
    }

    /** The backend calls since the app was launched, one string each. */
    protected String calls() {
        return String.join("\n", Host.backend.calls().subList(callsBefore, Host.backend.calls().size()));
    }

    protected boolean buttonReads(String text, long timeoutMillis) throws InterruptedException {
        return host.passUntil(() -> text.equals(host.buttonText()), timeoutMillis);
    }
}
