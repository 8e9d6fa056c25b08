// Part of the Android host stand-in: Robolectric's Toast.makeText leaves a text toast without a
// view; Android (up to target 29, as this app targets) inflates the system's toast layout for it.
package host;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class HostToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        int layout = Resources.getSystem().getIdentifier("transient_notification", "layout", "android");
        android.view.View view = LayoutInflater.from(context).inflate(layout, null);
        ((TextView) view.findViewById(android.R.id.message)).setText(text);
        toast.setView(view);
        return toast;
    }
}
