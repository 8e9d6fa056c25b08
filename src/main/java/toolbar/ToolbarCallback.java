/*
 * Lets a toolbar hand over its views and report back clicks.
 */
package toolbar;

import android.widget.ImageView;
import android.widget.TextView;

public interface ToolbarCallback {
    void onViewsReady(TextView txtTitle, ImageView btnLeft, ImageView btnRight, ImageView rightIcon);

    void onBackClick();
}
