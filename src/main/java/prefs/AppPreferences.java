package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. mode "0" lets the connection use the config that the splash screen prepared
 * for the connection type; any other value uses it only for the smart list or a selected region.
 */
public class AppPreferences {
    public String mode;

    public AppPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        mode = pref.getString("mode", "0");
    }
}
