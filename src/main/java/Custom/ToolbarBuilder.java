/*
 * Keeps one shared instance that points at the toolbar views of the last root given to init, and
 * every other setter works on those views, so init must run first for each screen. Each call
 * returns the builder, so calls chain. Icon resources use -1 for none.
 */
package Custom;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.fastnet.vpn.R;

import toolbar.ToolbarCallback;

/**
 * Sets up the toolbar that each screen layout includes: its colour, title, the left button (back
 * arrow, or the screen's icon when there is no back), the screen's icon on the right when there is
 * a back button, and the optional right icon.
 */
public class ToolbarBuilder {
    /**
     * Created lazily on the first getInstance, then reused for every screen.
     */
    private static ToolbarBuilder instance;
    private View toolbar;
    private TextView txtTitle;
    private ImageView btnLeft;
    private ImageView btnRight;
    private ImageView rightIcon;
    private boolean hasBack;

    public static ToolbarBuilder getInstance() {
        if (instance == null)
            instance = new ToolbarBuilder();
        return instance;
    }

    public ToolbarBuilder init(View root, boolean hasBack, int leftIconRes, int rightIconRes) {
        this.hasBack = hasBack;
        toolbar = root.findViewById(R.id.toolbar);
        txtTitle = (TextView) root.findViewById(R.id.txt_title_toolbar);
        btnLeft = (ImageView) root.findViewById(R.id.btn_left_toolbar);
        btnRight = (ImageView) root.findViewById(R.id.btn_right_toolbar);
        rightIcon = (ImageView) root.findViewById(R.id.img_right_icon_toolbar);
        // Hidden on each init, because setIcon shows it again only when there is a back button.
        btnRight.setVisibility(View.GONE);
        // Back wins over leftIconRes. For example, init(root, true, icon, -1) shows the back
        // arrow, ignores icon and hides the right icon.
        if (hasBack)
            btnLeft.setImageResource(R.drawable.back);
        else if (leftIconRes != -1)
            btnLeft.setImageResource(leftIconRes);
        if (rightIconRes != -1)
            rightIcon.setImageResource(rightIconRes);
        rightIcon.setVisibility(rightIconRes != -1 ? View.VISIBLE : View.GONE);
        return this;
    }

    public ToolbarBuilder setColor(int color) {
        toolbar.setBackgroundColor(color);
        return this;
    }

    public ToolbarBuilder setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    /**
     * With a back button the icon goes to the right button and makes it visible; without one it
     * replaces the left button's image.
     */
    public ToolbarBuilder setIcon(int iconRes) {
        if (hasBack) {
            btnRight.setImageResource(iconRes);
            btnRight.setVisibility(View.VISIBLE);
        } else
            btnLeft.setImageResource(iconRes);
        return this;
    }

    public ToolbarBuilder setCallback(final ToolbarCallback callback) {
        // Views are handed over first. Without hasBack, no click listener is set here on the left
        // button.
        callback.onViewsReady(txtTitle, btnLeft, btnRight, rightIcon);
        if (hasBack)
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onBackClick();
                }
            });
        return this;
    }
}
