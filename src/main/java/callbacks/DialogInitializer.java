/*
 * One method that receives a Dialog for the implementer to set up.
 */
package callbacks;

import android.app.Dialog;

public interface DialogInitializer {
    void initialize(Dialog dialog);
}
