/*
 * Shortcut screen fragment: setupViews builds the toolbar with a back action, then finds the apps
 * list, the loading and apps containers and the all-apps switch in rootView, and getters expose
 * them to other code. It handles no clicks itself.
 */
package ui;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.me.fastnet.vpn.R;

import Custom.ToolbarBuilder;
import toolbar.ToolbarCallback;
import galdefen.polymorphy.alarm.cn.App;

public class ShortcutFragment extends BaseFragment {
    private LinearLayout loadingContainer;
    private LinearLayout appsContainer;
    private SwitchCompat allAppsSwitch;
    private RecyclerView appsRecycler;

    @Override
    public int getLayoutId() {
        return R.layout.shortcut_frg;
    }

    @Override
    public void setupViews() {
        // Unlike the other screens, the toolbar is built before the view lookups, a literal 0 goes
        // to setColor instead of a resolved colour resource, and the title reads App's context
        // field directly.
        ToolbarBuilder.getInstance().
                init(rootView,true,-1, -1).
                setColor(0).
                setTitle(App.getInstance().context.getString(R.string.shortcut)).
                setIcon(R.drawable.shortcut).
                setCallback(new ToolbarCallback() {
                    // Empty: the toolbar views are neither stored nor given listeners here.
                    @Override
                    public void onViewsReady(TextView txtTitle, ImageView btnLeft, ImageView btnRight,ImageView rightIcon) {

                    }

                    @Override
                    public void onBackClick() {
                        App.getInstance().getNavigator(R.id.frame_activity_main).back();

                    }
                });

        // The four getters return null until these lookups have run.
        appsRecycler = (RecyclerView)rootView.findViewById(R.id.recycler_apps_shortcut);
        loadingContainer = (LinearLayout)rootView.findViewById(R.id.container_getting_apps_shortcut);
        appsContainer = (LinearLayout)rootView.findViewById(R.id.container_apps_shortcut);
        allAppsSwitch = (SwitchCompat)rootView.findViewById(R.id.swc_active_for_all_apps_shortcut);


    }

    @Override
    public void onViewDestroyed() {

    }

    public LinearLayout getLoadingContainer() {
        return loadingContainer;
    }

    public LinearLayout getAppsContainer() {
        return appsContainer;
    }

    public SwitchCompat getAllAppsSwitch() {
        return allAppsSwitch;
    }

    public RecyclerView getAppsRecycler() {
        return appsRecycler;
    }

    /**
     * Empty, so any click delivered here is ignored.
     */
    @Override
    public void onClick(View view) {

    }
}
