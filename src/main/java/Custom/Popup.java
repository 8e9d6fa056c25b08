/*
 * Shows a title-less dialog with the popup layout over App's current activity; its close button
 * dismisses it.
 */
package Custom;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.me.fastnet.vpn.R;

import galdefen.polymorphy.alarm.cn.App;

/**
 * A small message window over the current activity, closed by its button.
 */
public class Popup {
    public void show() {
        final Dialog dialog = new Dialog(App.getInstance().getCurrentActivity());
        // Android needs window features requested before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup);
        // The dialog local is final so this listener can capture and dismiss it.
        dialog.findViewById(R.id.btn_close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
