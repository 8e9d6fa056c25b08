/*
 * Walks the app's other screens through the drawer and toolbar against the test backend: the
 * region dialog, the settings region row and type toggle, the profile, shortcut, rate-us and share
 * screens, the timed rate and share prompts, and back navigation. Several tests repeat an action
 * once an attempt is under way, to check the screen then refuses changes with a toast or a notice
 * view. Helpers find views by id name or by text through Host and poll with a timeout instead of
 * sleeping.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.fastnet.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import galdefen.polymorphy.alarm.cn.App;
import host.AppTestSupport;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTestSupport {

    /**
     * When the view is absent the cast passes null through, and getText then throws, so this is
     * used only on views known to be shown.
     */
    private String text(String idName) {
        return ((TextView) host.view(idName)).getText().toString();
    }

    /**
     * The left toolbar button opens the drawer on the main screen, which holds the items clicked
     * here.
     */
    private void open(String drawerItem) throws Exception {
        host.perform("click btn_left_toolbar");
        host.perform("click " + drawerItem);
    }

    /**
     * Polls because lists filled from the backend show their rows only after the response arrives.
     */
    private boolean shows(String text, long timeoutMillis) throws InterruptedException {
        return host.passUntil(() -> host.viewWithText(text) != null, timeoutMillis);
    }

    /** The view shows an image that Glide fetched, not its placeholder or another resource. */
    private boolean showsLoadedImage(String idName) throws InterruptedException {
        return host.passUntil(() -> {
            // Read on each poll, since the drawable is replaced when the fetched image arrives.
            Drawable image = ((ImageView) host.view(idName)).getDrawable();
            return image != null && "loaded image".equals(host.drawableName(image));
        }, 5000);
    }

    /**
     * Sharing goes through a chooser; the intent being chosen for sits in its EXTRA_INTENT extra,
     * and that intent is what the tests inspect.
     */
    private Intent startedActivity() {
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theEarthIconPicksARegionByPriorityOnlyWhileIdle() throws Exception {
        mainScreen(100, -1);
        host.perform("click img_right_icon_toolbar");
        assertTrue(shows("Amsterdam", 5000));
        RecyclerView list = (RecyclerView) host.view("recycler_dialog_region");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_name_item_region)).getText().toString());
        // The rows must come in this order, which is neither alphabetical nor by id.
        assertEquals("[New York, Rotterdam, Frankfurt 1, Frankfurt 2, Amsterdam]", names.toString());
        host.perform("click-text Rotterdam");
        // Choosing a row closes the dialog at once.
        assertNull(host.view("recycler_dialog_region"));
        // Rotterdam has id 4 in the backend's list.
        assertEquals(4, App.getInstance().getSelectedServerId());
        assertTrue(showsLoadedImage("img_right_icon_toolbar"));

        // Once the button is clicked an attempt is under way, and the dialog must not open again.
        host.perform("click btn_change_state_vpn");
        host.perform("click img_right_icon_toolbar");
        assertNull(host.view("recycler_dialog_region"));
        assertEquals("Disconnect first to change the region", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSettingsRegionRowShowsTheErrorViewAndRefreshTriesAgain() throws Exception {
        mainScreen(100, -1);
        open("container_settings_navigation_main");
        // Hosts are refused only after the settings screen has opened, so the main screen's own
        // requests succeed.
        for (String name : API_HOSTS)
            Host.backend.refuseHost(name);
        host.perform("click container_vpn_server_region_setting");
        assertTrue(host.passUntil(() -> host.view("container_failed_get_server_regions") != null, 5000));
        // Only the tertiary host is let back in; the refresh must reach it through the fallback.
        Host.backend.acceptHost("api.tertiary.example");
        host.perform("click btn_refresh_get_server_regions");
        assertTrue(shows("Frankfurt 2", 5000));
        host.perform("click-text Frankfurt 2");
        // Frankfurt 2 has id 2.
        assertEquals(2, App.getInstance().getSelectedServerId());
        assertTrue(showsLoadedImage("img_vpn_server_region_setting"));
    }

    @Test
    public void theSettingsToggleShowsAndSavesTheTypeOnlyWhileDisconnected() throws Exception {
        mainScreen(300, -1);
        open("container_settings_navigation_main");
        // Type 300 shows as Fastest.
        assertTrue(host.viewWithText("Fastest").isSelected());
        host.perform("click-text Secure");
        // Choosing Secure stores type 200 at once, with no save step.
        assertEquals(200, App.getInstance().getConnectionType(100));
        host.perform("click btn_left_toolbar");
        host.perform("click btn_change_state_vpn");
        open("container_settings_navigation_main");
        // Once an attempt is under way, the toggle is gone and a notice shows in its place.
        assertNull(host.view("toggle_swt_connection"));
        assertNotNull(host.view("txt_not_available_change_connection_type"));
    }

    @Test
    public void theProfileShowsTheConnectionOnlyWhileConnected() throws Exception {
        mainScreen(200, -1);
        open("container_vpn_profile_navigation_main");
        // While disconnected, the no-connection panel shows and the details panel is absent.
        assertNotNull(host.view("container_no_vpn_connect"));
        assertNull(host.view("container_vpn_profile_details"));
        host.perform("click btn_left_toolbar");
        host.perform("click btn_change_state_vpn");
        assertTrue(buttonReads("Stop", 15000));
        // The extra 2 s gives the connection timer time to pass zero seconds before the profile
        // opens.
        host.pass(2000);
        open("container_vpn_profile_navigation_main");
        assertNull(host.view("container_no_vpn_connect"));
        assertEquals("New York", text("txt_country_name_connected_vpn"));
        assertEquals("127.0.0.1", text("txt_vpn_ip_address"));
        assertEquals("127.0.0.1", text("txt_vpn_ip_self_user_address"));
        // Type 200 is shown as Secure, with OpenVpn as the transport.
        assertEquals("Connection : Secure - OpenVpn", text("txt_vpn_type_connection"));
        // The download volume appears after the traffic poll has run, in bytes, so it is polled
        // for.
        assertTrue(host.passUntil(() -> text("txt_volume_download_vpn").endsWith(" B"), 3000));
        // Zero hours and minutes and a non-zero seconds count, which the 2 s wait makes possible.
        assertTrue(text("txt_vpn_time_connection").matches(" 00  :  00  : [1-9]\\d*"));
        assertTrue(showsLoadedImage("img_vpn_ip_address"));
        assertTrue(showsLoadedImage("img_vpn_ip_self_user_address"));
    }

    @Test
    public void shortcutsKeepTheChosenAppsOnlyWhileDisconnected() throws Exception {
        mainScreen(100, -1);
        // Two apps are registered through Host so the shortcut list has rows.
        host.install("org.example.mail", "Mail");
        host.install("org.example.maps", "Maps");
        open("container_vpn_shortcut_navigation_main");
        assertTrue(shows("Maps", 5000));
        assertNotNull(host.viewWithText("Mail"));
        // the white title and arrow stand on the accent colour behind the clear toolbar
        assertEquals(ContextCompat.getColor(host.app, R.color.colorAccent),
                ((ColorDrawable) ((View) host.view("toolbar").getParent()).getBackground()).getColor());
        CompoundButton all = (CompoundButton) host.view("swc_active_for_all_apps_shortcut");
        // With no saved rows, the all-apps switch starts checked.
        assertTrue(all.isChecked());
        host.perform("click swc_active_for_all_apps_shortcut");
        // Turning the switch off saves one row for each of the two apps; the rows appear later,
        // hence the poll.
        assertTrue(host.passUntil(() -> App.getInstance().getDatabase().shortcutDao().getAll().size() == 2, 5000));
        host.perform("back");
        open("container_vpn_shortcut_navigation_main");
        assertTrue(shows("Maps", 5000));
        // After leaving and reopening, the switch reads unchecked from the saved rows.
        assertFalse(((CompoundButton) host.view("swc_active_for_all_apps_shortcut")).isChecked());
        View mapsRow = (View) host.viewWithText("Maps").getParent();
        CompoundButton mapsBox = (CompoundButton) mapsRow.findViewById(R.id.chk_use_vpn_item_shortcut);
        assertFalse(mapsBox.isChecked());
        // Ticking Maps removes its row at once, checked with no wait, while Mail's row stays.
        mapsBox.performClick();
        assertNull(App.getInstance().getDatabase().shortcutDao().findByPackageName("org.example.maps"));
        assertNotNull(App.getInstance().getDatabase().shortcutDao().findByPackageName("org.example.mail"));

        host.perform("back");
        // Connecting first means the shortcut screen shows no switch, and the toast says why.
        host.perform("click btn_change_state_vpn");
        open("container_vpn_shortcut_navigation_main");
        assertNull(host.view("swc_active_for_all_apps_shortcut"));
        assertEquals("Disconnect first to change the shortcuts", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateUsSendsTheFeedbackFormAndSaysWhetherItWasAccepted() throws Exception {
        mainScreen(100, -1);
        open("container_rate_us_navigation_main");
        // The rating and text are entered through Host's set command before submitting.
        host.perform("set rating_dialog_bar 3");
        host.perform("set rating_dialog_feedback Faster servers please");
        host.perform("click rating_dialog_button_submit");
        assertTrue(host.passUntil(() -> "Thanks for your feedback".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The form goes to the primary host as a POST, with the entered text inside its data.
        assertTrue(calls().contains("POST api.primary.example feedback data="));
        assertTrue(calls().contains("Faster servers please"));

        // The backend now rejects feedback, so the same screen must report the failure; endProcess
        // turns acceptance back on.
        Host.backend.setFeedbackAccepted(false);
        open("container_rate_us_navigation_main");
        host.perform("set rating_dialog_bar 2");
        host.perform("click rating_dialog_button_submit");
        assertTrue(host.passUntil(() -> "Failed to send your feedback".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /**
     * Stores a timestamp the given number of days back, in milliseconds: 86400000 per day, so 11
     * days is 950400000 ms before now. The long literal keeps the product from overflowing int
     * beyond 24 days. commit writes synchronously, so the next launch reads the value.
     */
    private void ago(String file, String key, int days) {
        App.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
                .putLong(key, System.currentTimeMillis() - days * 86400000L).commit();
    }

    @Test
    public void theRateAndSharePromptsComeAfterTenAndTwelveDaysAndNeverStopsTheRatePrompt() throws Exception {
        App.getInstance().setConnectionType(100);
        ago("lastTimeShowRate", "timeShowRate", 9);
        ago("lastTimeShowShare", "timeShowShare", 11);
        // At 9 and 11 days neither prompt shows, so the limits lie above these: 10 days for rate
        // and 12 for share, as the test name says.
        mainScreen(100, -1);
        assertNull(host.view("rating_dialog_bar"));
        assertNull(host.view("container_share_via_apk_file"));
        host.finish();
        ago("lastTimeShowRate", "timeShowRate", 11);
        ago("lastTimeShowShare", "timeShowShare", 13);
        // At 11 and 13 days, past both limits, both prompts show on launch.
        mainScreen(100, -1);
        assertNotNull(host.view("rating_dialog_bar"));
        assertNotNull(host.view("container_share_via_apk_file"));
        // Never stops the rate prompt even when its timestamp is past the limit again.
        host.perform("click rating_dialog_button_never");
        host.finish();
        ago("lastTimeShowRate", "timeShowRate", 11);
        mainScreen(100, -1);
        assertNull(host.view("rating_dialog_bar"));
    }

    @Test
    public void shareSendsTheStoreLinkOrTheAppFile() throws Exception {
        mainScreen(100, -1);
        open("container_share_navigation_main");
        host.perform("click container_share_via_play_store");
        Intent text = startedActivity();
        assertEquals("text/plain", text.getType());
        // The store link is sent as plain text that contains the googlePlayUrl string.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(host.app.getString(R.string.googlePlayUrl)));
        open("container_share_navigation_main");
        host.perform("click container_share_via_apk_file");
        Intent apk = startedActivity();
        assertEquals("application/vnd.android.package-archive", apk.getType());
        // The apk share streams the installed package file: its file URI, without the scheme,
        // equals sourceDir.
        assertEquals(host.app.getApplicationInfo().sourceDir, apk.getParcelableExtra(Intent.EXTRA_STREAM).toString().replace("file://", ""));
    }

    @Test
    public void theMenuOpensTheDrawerTheToolbarBackReturnsAndBackLeavesTheApp() throws Exception {
        mainScreen(100, -1);
        host.perform("click btn_left_toolbar");
        // The drawer animates open, so its state is polled.
        assertTrue(host.passUntil(() -> ((DrawerLayout) host.view("drawer_layout_main")).isDrawerOpen(GravityCompat.START), 2000));
        host.perform("click container_settings_navigation_main");
        assertTrue(App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof SettingsFragment);
        host.perform("click btn_left_toolbar");
        // On settings, the toolbar's left button goes back to the main screen, and the button
        // state is kept.
        assertTrue(App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof MainFragment);
        assertEquals("Start", host.buttonText());
        // on the main screen back closes the open drawer, then leaves the app, not for the splash
        host.perform("click btn_left_toolbar");
        assertTrue(host.passUntil(() -> ((DrawerLayout) host.view("drawer_layout_main")).isDrawerOpen(GravityCompat.START), 2000));
        host.perform("back");
        assertTrue(host.passUntil(() -> !((DrawerLayout) host.view("drawer_layout_main")).isDrawerOpen(GravityCompat.START), 2000));
        // The first back only closes the drawer.
        assertFalse(host.activity.isFinishing());
        host.perform("back");
        assertTrue(host.activity.isFinishing());
        // The container still holds MainFragment after finishing: back never brought the splash
        // back.
        assertTrue(App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof MainFragment);
    }
}
