/*
 * Launches the app without saving a type and follows the fragment in the activity's container. The
 * splash comes first and shows its typewriter text; the main screen follows with its button at
 * Start. The second test saves the activity's state during the splash, a state in which fragment
 * transactions are restricted. It checks that the main screen still appears within 15 s.
 */
package screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.me.fastnet.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import galdefen.polymorphy.alarm.cn.App;
import host.AppTestSupport;
import host.Host;
import ui.MainFragment;
import ui.SplashFragment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestSupport {
    @Test
    public void startsWithTheSplashThenTheMainScreen() throws Exception {
        host = Host.launch();
        // Checked right after launch, before any time passes.
        assertTrue(App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof SplashFragment);
        assertTrue(host.passUntil(() -> "Fastest Vpn".equals(((TextView) host.view("typeWriterViewSplash")).getText().toString()), 5000));
        assertTrue(host.passUntil(() -> App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof MainFragment, 10000));
        // With no connection made, the button starts at Start.
        assertEquals("Start", host.buttonText());
    }

    @Test
    public void theMainScreenStillComesAfterTheSplashSavedItsState() throws Exception {
        host = Host.launch();
        // the person leaves during the splash: the activity saves its state
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.activity, new Bundle());
        assertTrue(host.passUntil(() -> App.getInstance().getFragmentAt(R.id.frame_activity_main) instanceof MainFragment, 15000));
    }
}
