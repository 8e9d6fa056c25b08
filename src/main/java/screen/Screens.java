/*
 * Builds each screen's fragment and sets its presenter field before the fragment is shown, so
 * BaseFragment.onCreateView finds the presenter and attaches it. The splash and main presenters
 * also get the application context from the App singleton; the other three get none here.
 */
package screen;

import app.main.AppListPresenter;
import app.main.BasePresenter;
import app.main.MainPresenter;
import app.main.ModeTogglePresenter;
import app.main.SplashPresenter;
import app.main.StatusPresenter;
import galdefen.polymorphy.alarm.cn.App;
import ui.BaseFragment;
import ui.MainFragment;
import ui.SettingsFragment;
import ui.ShortcutFragment;
import ui.SplashFragment;
import ui.VpnProfileFragment;

/**
 * Each screen with its presenter.
 */
public class Screens {
    /**
     * Generic, so each factory returns its own fragment type without a cast.
     */
    private static <F extends BaseFragment> F withPresenter(F fragment, BasePresenter presenter) {
        fragment.presenter = presenter;
        return fragment;
    }

    /**
     * Each call makes a new presenter; no presenter is shared between fragment instances.
     */
    public static SplashFragment splashFragment() {
        SplashPresenter presenter = new SplashPresenter();
        presenter.setContext(App.getInstance().getContext());
        return withPresenter(new SplashFragment(), presenter);
    }

    public static MainFragment mainFragment() {
        MainPresenter presenter = new MainPresenter();
        presenter.setContext(App.getInstance().getContext());
        return withPresenter(new MainFragment(), presenter);
    }

    public static SettingsFragment settingsFragment() {
        return withPresenter(new SettingsFragment(), new ModeTogglePresenter());
    }

    public static ShortcutFragment shortcutFragment() {
        return withPresenter(new ShortcutFragment(), new AppListPresenter());
    }

    public static VpnProfileFragment vpnProfileFragment() {
        return withPresenter(new VpnProfileFragment(), new StatusPresenter());
    }
}
