package screen;

import android.support.v7.app.AppCompatActivity;

/**
 * The activity that hosts the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public void stop() {
        finish();
    }
}
