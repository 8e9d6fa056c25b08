/*
 * Main screen fragment: setupViews finds the drawer, ad view, state button and animation view in
 * rootView, then builds the shared toolbar. The toolbar's callback stores the right icon, wires
 * the left button to the drawer and wires the right icon to the presenter. Setters and getters let
 * other code change the state button and read the views. onClick routes view ids to MainPresenter
 * calls, and the drawer helpers work on the start edge.
 */
package ui;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdView;
import com.me.fastnet.vpn.R;

import Custom.ToolbarBuilder;
import toolbar.ToolbarCallback;
import app.main.MainPresenter;
import galdefen.polymorphy.alarm.cn.App;

public class MainFragment extends BaseFragment implements MainView {
    private Button stateButton;
    private AdView adView;
    private DrawerLayout drawerLayout;
    private LottieAnimationView lottieView;
    /**
     * Set only inside the toolbar callback, not by setupViews, so it stays null until onViewsReady
     * has run.
     */
    private ImageView rightIcon;

    @Override
    public int getLayoutId() {
        return R.layout.frg_main;
    }

    /**
     * Reads from rootView, so that must be set first; until this runs every view field is null and
     * the button and drawer methods below throw NullPointerException.
     */
    @Override
    public void setupViews() {
        drawerLayout = (DrawerLayout)rootView.findViewById(R.id.drawer_layout_main);
        adView = (AdView)rootView.findViewById(R.id.adViewMain);
        stateButton = (Button)rootView.findViewById(R.id.btn_change_state_vpn);
        lottieView = (LottieAnimationView)rootView.findViewById(R.id.lottie_main);

        // Each builder call returns the builder, so the calls chain on the ToolbarBuilder
        // singleton; the colour resource is resolved through App's context with
        // ContextCompat.getColor.
        ToolbarBuilder.getInstance().
                init(rootView,false,-1, R.drawable.earth).
                setColor(android.support.v4.content.ContextCompat.getColor(App.getInstance().getContext(),R.color.colorAccent)).
                setTitle(App.getInstance().getContext().getString(R.string.app_name)).
                setIcon(R.drawable.menu).
                setCallback(new ToolbarCallback() {
                    @Override
                    public void onViewsReady(TextView txtTitle, ImageView btnLeft, ImageView btnRight,ImageView rightIcon) {
                        // rightIcon is only set once the toolbar reports its views, so
                        // getFlagView returns null until then.
                        MainFragment.this.rightIcon = rightIcon;
                        btnLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openDrawer();
                            }
                        });
                        rightIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((MainPresenter) presenter).onRegionClick();
                            }
                        });

                    }

                    // Asks App for the navigator of the frame_activity_main container and calls
                    // back() on it.
                    @Override
                    public void onBackClick() {
                        App.getInstance().getNavigator(R.id.frame_activity_main).back();

                    }
                });


    }

    private void openDrawer(){
        // The second argument animates the opening; START is the left edge in left-to-right
        // layouts and the right edge in right-to-left ones.
        drawerLayout.openDrawer(Gravity.START, true);

    }
    @Override
    public void onViewDestroyed() {

    }

    public void setButtonText(String text) {
        stateButton.setText(text);

    }

    public AdView getAdView() {
        return adView;
    }

    public void setButtonColor(int color) {
        stateButton.setBackgroundColor(color);

    }

    /**
     * A null Boolean throws NullPointerException when it is unboxed for setEnabled.
     */
    public void setButtonEnabled(Boolean enable) {
        stateButton.setEnabled(enable);

    }

    public LottieAnimationView getLottieView() {
        return lottieView;
    }

    public ImageView getFlagView() {
        return rightIcon;
    }

    /**
     * Checks the same START edge that openDrawer and closeDrawer use.
     */
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(Gravity.START);
    }

    public String getButtonText() {
        return stateButton.getText().toString();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Each case casts presenter to MainPresenter, so any other presenter type throws
     * ClassCastException; an id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_change_state_vpn:
                ((MainPresenter) presenter).onToggleClicked();
                break;

            case R.id.container_vpn_shortcut_navigation_main:
                ((MainPresenter) presenter).requestShortcut();
                break;

            case R.id.container_vpn_profile_navigation_main:
                ((MainPresenter) presenter).showVpnProfileFragment();
                break;

            case R.id.container_settings_navigation_main:
                ((MainPresenter) presenter).showSettingsFragment();
                break;

            case R.id.container_rate_us_navigation_main:
                ((MainPresenter) presenter).showFeedbackDialog();
                break;

            case R.id.container_share_navigation_main:
                ((MainPresenter) presenter).showShareDialog();
                break;
        }


    }
}
