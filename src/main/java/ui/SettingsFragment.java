/*
 * Settings screen fragment: setupViews finds the connection toggle, region image and
 * unavailable-connection text in rootView and builds the toolbar with a back action, and getters
 * hand those views to other code. A click on the server-region container asks a
 * ModeTogglePresenter to refresh the flag.
 */
package ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.me.fastnet.vpn.R;

import Custom.ToolbarBuilder;
import toolbar.ToolbarCallback;
import app.main.ModeTogglePresenter;
import galdefen.polymorphy.alarm.cn.App;

public class SettingsFragment extends BaseFragment {
    private ImageView regionImage;
    private ToggleSwitch connectionToggle;
    private TextView unavailableText;

    @Override
    public int getLayoutId() {
        return R.layout.frg_settings;
    }

    /**
     * All three view fields stay null until this runs, so their getters return null before then.
     */
    @Override
    public void setupViews() {
        connectionToggle = (ToggleSwitch)rootView.findViewById(R.id.toggle_swt_connection);
        regionImage = (ImageView)rootView.findViewById(R.id.img_vpn_server_region_setting);
        unavailableText = (TextView)rootView.findViewById(R.id.txt_not_available_change_connection_type);

        ToolbarBuilder.getInstance().
                init(rootView,true,-1, -1).
                setTitle(App.getInstance().getContext().getString(R.string.setting)).
                setColor(android.support.v4.content.ContextCompat.getColor(App.getInstance().getContext(),R.color.colorAccent)).
                setIcon(R.drawable.settings).
                setCallback(new ToolbarCallback() {
                    // Left empty, so the toolbar's title, buttons and right icon get no listeners
                    // from this screen.
                    @Override
                    public void onViewsReady(TextView txtTitle, ImageView btnLeft, ImageView btnRight,ImageView rightIcon) {

                    }

                    // Goes back through the navigator App returns for the frame_activity_main
                    // container.
                    @Override
                    public void onBackClick() {
                        App.getInstance().getNavigator(R.id.frame_activity_main).back();

                    }
                });

    }

    @Override
    public void onViewDestroyed() {

    }

    public TextView getUnavailableText() {
        return unavailableText;
    }

    public ImageView getRegionImage() {
        return regionImage;
    }

    public ToggleSwitch getConnectionToggle() {
        return connectionToggle;
    }

    /**
     * presenter must be a ModeTogglePresenter or the cast throws ClassCastException; other view
     * ids fall through without effect.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.container_vpn_server_region_setting:
                ((ModeTogglePresenter) presenter).refreshFlag();
                break;

        }

    }
}
