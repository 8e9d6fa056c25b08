/*
 * Drives the main button end to end against the test backend. Each test saves a connection type
 * and, optionally, a region, waits through the splash to the main screen, and clicks the button.
 * It then polls the button text, toasts, backend calls and service state. By these assertions,
 * type 200 queues only OpenVPN entries and type 300 only OpenConnect ones. MainPresenter's static
 * serverQueue and connectorMode are read after connecting, and calls() holds only the backend
 * calls made since launch.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.me.fastnet.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ViewModel.VpnVolumeViewModel;
import WebService.Smart.SmartConfig;
import cisco.ciscotype.core.OpenVpnService;
import cisco.ciscotype.core.VPNConnector;
import galdefen.polymorphy.alarm.cn.App;
import host.AppTestSupport;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest extends AppTestSupport {

    /**
     * Returns false on timeout instead of failing, so each caller chooses its own assertion
     * message.
     */
    private boolean connect() throws Exception {
        host.perform("click btn_change_state_vpn");
        return buttonReads("Stop", 15000);
    }

    /**
     * Counts matches of a regular expression: split with limit -1 keeps trailing empty strings.
     * For example, "a,b," split on "," gives three pieces, "a", "b" and "", for a count of 2.
     */
    private static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void secureTypeConnectsWithOpenVpnFromTheSplashConfig() throws Exception {
        mainScreen(200, -1);
        assertNotNull(SplashPresenter.serverInfo);
        host.perform("click btn_change_state_vpn");
        // Checked with no wait: "Getting config" must show as soon as the click is handled.
        assertEquals("Getting config", host.buttonText());
        assertTrue(buttonReads("Connecting", 6000));
        assertTrue(buttonReads("Stop", 10000));
        assertEquals(ContextCompat.getColor(host.app, R.color.colorGreen),
                ((ColorDrawable) host.view("btn_change_state_vpn").getBackground()).getColor());
        VpnVolumeViewModel volume = ViewModelProviders.of(host.activity).get(VpnVolumeViewModel.class);
        // Waiting for the upload volume shows the traffic poll has started before events are
        // counted.
        assertTrue(host.passUntil(() -> volume.getUploadVolume().getValue() != null, 5000));
        // the poll reapplies the connected state each second; the event goes once, on the transition
        host.pass(2500);
        // Exactly one event, although the 2.5 s wait spans at least two one-second ticks of the
        // poll.
        assertEquals(1, count(calls(), "event username=user5"));
        assertEquals("127.0.0.1", App.getInstance().getConnectedServer().ip);
    }

    @Test
    public void fastestTypeConnectsWithOpenConnectToTheSelectedRegion() throws Exception {
        mainScreen(300, 2);
        assertNotNull(SplashPresenter.accountInfo);
        assertTrue(connect());
        // Region 2 is Frankfurt 2 in the backend's list, and the connected server takes that name.
        assertEquals("Frankfurt 2", App.getInstance().getConnectedServer().country);
        assertEquals(OpenVpnService.STATE_CONNECTED, host.openConnectService.getConnectionState());
        assertTrue(MainPresenter.connectorMode);
    }

    @Test
    public void aDeclinedVpnConsentEndsTheAttempt() throws Exception {
        mainScreen(300, -1);
        // A non-null prepare result makes MainScreen.connect start the consent screen instead of
        // calling onActivityResult directly.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        host.perform("click btn_change_state_vpn");
        assertTrue(host.passUntil(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null, 10000));
        // The cancelled result reaches MainPresenter through MainScreen.onActivityResult; the
        // button must be back at Start with no further wait.
        shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Start", host.buttonText());
        assertEquals("Couldn't connect, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartTypeChosenAfterTheSplashRequestsTheListAndTriesTheNextServer() throws Exception {
        mainScreen(200, -1);
        host.perform("click btn_left_toolbar");
        host.perform("click container_settings_navigation_main");
        // The type is changed on the settings screen, after the splash has run; the toolbar back
        // then returns to the main screen.
        host.perform("click-text Smart");
        host.perform("click btn_left_toolbar");
        assertTrue(connect());
        // the phone's country: the list holds the German servers 1 and 2 only
        assertTrue(calls().contains("smart_config country=de"));
        // server 1 failed with OpenVPN and with OpenConnect; server 2 answered with OpenVPN
        assertEquals(2, MainPresenter.serverQueue.get(0).id);
        assertFalse(MainPresenter.serverQueue.get(0).openConnect);
        assertEquals(2, MainPresenter.serverQueue.size());
    }

    @Test
    public void whenEveryServerFailsTheAppSaysSo() throws Exception {
        // Region 1 is the server the backend refuses, so the attempt runs out of servers and
        // returns to Start.
        mainScreen(100, 1);
        host.perform("click btn_change_state_vpn");
        assertTrue(buttonReads("Start", 15000));
        assertEquals("Couldn't connect, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutANetworkStartOnlySaysSo() throws Exception {
        mainScreen(200, -1);
        host.perform("network off");
        host.perform("click btn_change_state_vpn");
        // With the network off, the button never leaves Start, so no wait comes before the check.
        assertEquals("Start", host.buttonText());
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopAsksFirstAndOnlyYesDisconnects() throws Exception {
        mainScreen(200, -1);
        assertTrue(connect());
        // Stop opens a confirmation dialog first; after No, 1.5 s pass, so a delayed disconnect
        // would show in the button text.
        host.perform("click btn_change_state_vpn");
        host.perform("click btn_no_disc_dialog");
        host.pass(1500);
        assertEquals("Stop", host.buttonText());
        host.perform("click btn_change_state_vpn");
        host.perform("click btn_yes_disc_dialog");
        // Yes sets Start at once, but the connection report reaches the backend later, so it is
        // polled for.
        assertEquals("Start", host.buttonText());
        assertTrue(host.passUntil(() -> calls().contains("connection_report username=user5"), 3000));
        assertFalse(host.openVpnService.f().a(false));
    }

    @Test
    public void aRefusedApiHostFallsBackToTheNext() throws Exception {
        // Only the primary host is refused, so the config request must come from the secondary
        // host, the next one in API_HOSTS.
        Host.backend.refuseHost("api.primary.example");
        mainScreen(200, -1);
        assertTrue(connect());
        assertTrue(calls().contains("GET api.secondary.example server_config type=OpenVpn"));
    }

    @Test
    public void afterAConnectionEachTypeQueuesTheServerListInItsTransports() throws Exception {
        // Three launches in one test; before each launch a previously connected server is saved,
        // so every run starts with an earlier connection on record.
        int[] types = {200, 300, 100};
        for (int type : types) {
            App.getInstance().saveConnectedServer("127.0.0.1", "", "Earlier");
            mainScreen(type, -1);
            assertTrue("type " + type, connect());
            List<Boolean> transports = new ArrayList<>();
            for (SmartConfig config : MainPresenter.serverQueue)
                transports.add(config.openConnect);
            assertEquals(2, MainPresenter.serverQueue.get(0).id);
            if (type == 200)
                assertFalse(transports.contains(true));
            else if (type == 300)
                assertFalse(transports.contains(false));
            else
                assertTrue(calls().contains("server_configs server_ip=127.0.0.1"));
            // The process ends inside the loop; host is then cleared so that endProcess does not
            // finish it a second time.
            host.finish();
        }
        host = null;
    }

    @Test
    public void withoutAConfigTheAttemptEndsAfterThirtySeconds() throws Exception {
        // With every API host refused, no config can ever arrive.
        for (String name : API_HOSTS)
            Host.backend.refuseHost(name);
        mainScreen(200, -1);
        host.perform("click btn_change_state_vpn");
        host.pass(5000);
        assertEquals("Getting config", host.buttonText());
        // No toast at 5 s: the attempt is still inside its time limit.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Advances the main looper's clock by 26 s, which puts the total at 5 + 26 = 31 s after
        // the click, past the 30 s limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(26));
        assertEquals("Start", host.buttonText());
        assertEquals("Couldn't connect, please try again", ShadowToast.getTextOfLatestToast());
        // the poll's ticks while getting config left no timeout behind to end the next attempt early
        host.perform("click btn_change_state_vpn");
        host.pass(5000);
        assertEquals("Getting config", host.buttonText());
    }

    @Test
    public void theConnectTimeoutEndsAnAttemptWhoseServerNeverAnswers() throws Exception {
        // Server 2 accepts the connection but never answers; the 90 s wait gives 10 s more than
        // OpenVPN's 80 s timeout.
        Host.backend.silenceServer(2);
        mainScreen(100, -1);
        host.perform("click btn_change_state_vpn");
        assertTrue(buttonReads("Connecting", 10000));
        // server 1 is refused in both transports, server 2 takes the connection and never answers;
        // OpenVPN's 80 s timeout ends the attempt although server 2's OpenConnect entry is still queued
        assertTrue(buttonReads("Start", 90000));
        assertEquals("Couldn't connect, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTunnelThatDropsAfterConnectingReturnsToStart() throws Exception {
        mainScreen(100, -1);
        assertTrue(connect());
        // After this call the button must read Start within 3 s.
        host.openVpnService.f().a(false);
        assertTrue(buttonReads("Start", 3000));
        // The queue must be empty, so no further server is tried after the drop.
        assertTrue(MainPresenter.serverQueue.isEmpty());
    }

    @Test
    public void attemptsKeepOneStatusReceiverAndOneBindingOfEachKind() throws Exception {
        mainScreen(100, -1);
        // server 1 is tried with OpenVPN, then OpenConnect; server 2 answers with OpenVPN
        assertTrue(connect());
        // Counts receivers for the MESSAGE action: three tries across two servers must leave one
        // receiver, not one per try.
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(host.app).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction("MESSAGE"))
                receivers++;
        assertEquals(1, receivers);
        // No OpenConnect binding is left from server 1's try once server 2 has connected over
        // OpenVPN.
        assertEquals(0, bound(VPNConnector.class));
        host.perform("click btn_change_state_vpn");
        host.perform("click btn_yes_disc_dialog");
        assertTrue(connect());
        // After one disconnect and a second connection, MainPresenter holds one binding, not one
        // per connection.
        assertEquals(1, bound(MainPresenter.class));
    }

    /**
     * Attributes each bound connection to the class it is declared in, so only inner or anonymous
     * connections inside owner are counted.
     */
    private int bound(Class<?> owner) {
        int count = 0;
        for (ServiceConnection connection : shadowOf(host.app).getBoundServiceConnections())
            if (connection.getClass().getEnclosingClass() == owner)
                count++;
        return count;
    }
}
