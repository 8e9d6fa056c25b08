// Stand-in for the toggle-switch library's base: a segmented switch whose options are its child
// views. A tap on an option, or a(position, true), checks that option alone and tells the listener.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Each child view is an option; a tap or a(position, true) selects only it and recolors every
 * child, while inflation's a(-1, false) clears all silently.
 */
public abstract class a_2 extends LinearLayout {
    private b_2 listener;

    public interface b_2 {
        void a(int position, boolean isChecked);
    }

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a(position, true);
                }
            });
        }
        a(-1, false);
    }

    public void a(int position, boolean checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View option = getChildAt(i);
            option.setSelected(checked && i == position);
            option.setBackgroundColor(option.isSelected() ? Color.rgb(0, 121, 107) : Color.rgb(224, 224, 224));
            if (option instanceof TextView)
                ((TextView) option).setTextColor(option.isSelected() ? Color.WHITE : Color.BLACK);
        }
        if (listener != null && position >= 0)
            listener.a(position, checked);
    }

    public void setOnToggleSwitchChangeListener(b_2 listener) {
        this.listener = listener;
    }
}
