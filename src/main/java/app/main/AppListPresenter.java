/*
 * Builds the list of launchable installed apps, except this app itself, and shows it in the
 * fragment's recycler, marking apps that already have a stored entry in the ShortcutDao as
 * unselected. attachView fetches the DAO and starts loadInstalledApps, which gathers data on a
 * worker thread and posts every view change to the main looper. The all-apps switch rewrites the
 * stored entries and starts a fresh load, which replaces the adapter.
 */
package app.main;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.CompoundButton;

import galdefen.polymorphy.alarm.cn.App;

import app.adapter.ShortcutAdapter;
import entity.Shortcut;
import app.shortcut.ShortcutDao;
import screen.BaseActivity;
import ui.BaseFragment;
import ui.ShortcutFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lists launchable apps on a ShortcutFragment. The ShortcutDao keeps the stored entries.
 */
public class AppListPresenter extends BasePresenter {
    private ShortcutAdapter appListAdapter;
    private ShortcutDao shortcutDao;

    private void loadInstalledApps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stored entries are read on the worker thread, so shortcutDao must already be
                // set. This snapshot is also the list the switch listener later deletes.
                final ArrayList<Shortcut> existing = (ArrayList<Shortcut>) AppListPresenter.this.shortcutDao.getAll();
                List<ApplicationInfo> apps = App.getInstance().context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                final ArrayList<Shortcut> appList = new ArrayList<>();
                for (ApplicationInfo ai : apps) {
                    // Only packages with a launch intent are kept, and the app's own package is
                    // skipped so it never lists itself.
                    if (App.getInstance().context.getPackageManager().getLaunchIntentForPackage(ai.packageName) != null) {
                        if (!ai.packageName.equals(App.getInstance().context.getPackageName())) {
                            // Apps already stored start out unselected
                            boolean isSelected = true;
                            // Linear scan by package name that stops at the first match; for
                            // example, a stored entry for package p gives app p isSelected false.
                            Iterator<Shortcut> it = existing.iterator();
                            while (it.hasNext()) {
                                if (it.next().getPackageName().equals(ai.packageName)) {
                                    isSelected = false;
                                    break;
                                }
                            }
                            // A second lookup by name supplies icon and label; if it throws
                            // NameNotFoundException the app is left out after the stack trace
                            // prints.
                            try {
                                ApplicationInfo app = App.getInstance().context.getPackageManager().getApplicationInfo(ai.packageName, 0);
                                appList.add(new Shortcut(ai.packageName, isSelected, App.getInstance().context.getPackageManager().getApplicationIcon(app), String.valueOf(App.getInstance().context.getPackageManager().getApplicationLabel(app))));
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The finished lists are final so the posted code and the listener can capture
                // them. The switch is set checked only when nothing is stored, and this happens
                // before the listener is attached, so the initial state does not fire it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ShortcutFragment) AppListPresenter.this.fragment).getLoadingContainer().setVisibility(View.GONE);
                        ((ShortcutFragment) AppListPresenter.this.fragment).getAppsContainer().setVisibility(View.VISIBLE);
                        ((ShortcutFragment) AppListPresenter.this.fragment).getAllAppsSwitch().setChecked(existing.size() == 0);
                        ((ShortcutFragment) AppListPresenter.this.fragment).getAllAppsSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            // Checked deletes the stored entry of every package in this load's
                            // snapshot; unchecked inserts every listed app. Either way the loading
                            // view returns and a new load rebuilds switch, list and adapter from
                            // the updated store.
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                ((ShortcutFragment) AppListPresenter.this.fragment).getLoadingContainer().setVisibility(View.VISIBLE);
                                ((ShortcutFragment) AppListPresenter.this.fragment).getAppsContainer().setVisibility(View.GONE);
                                Iterator<Shortcut> it;
                                if (isChecked) {
                                    it = existing.iterator();
                                    while (it.hasNext()) {
                                        AppListPresenter.this.shortcutDao.deleteByPackageName(it.next().getPackageName());
                                    }
                                } else {
                                    it = appList.iterator();
                                    while (it.hasNext()) {
                                        AppListPresenter.this.shortcutDao.insert(it.next());
                                    }
                                }
                                AppListPresenter.this.loadInstalledApps();
                            }
                        });
                        ((ShortcutFragment) AppListPresenter.this.fragment).getAppsRecycler().setLayoutManager(new LinearLayoutManager(App.getInstance().context));
                        // Decorations survive reloads, so the divider is added only when none
                        // exists; adding it on each load would stack dividers.
                        if (((ShortcutFragment) AppListPresenter.this.fragment).getAppsRecycler().getItemDecorationCount() == 0)
                            ((ShortcutFragment) AppListPresenter.this.fragment).getAppsRecycler().addItemDecoration(new DividerItemDecoration(App.getInstance().context, DividerItemDecoration.VERTICAL));
                        AppListPresenter.this.appListAdapter = new ShortcutAdapter(appList);
                        ((ShortcutFragment) AppListPresenter.this.fragment).getAppsRecycler().setAdapter(AppListPresenter.this.appListAdapter);
                    }
                });
            }
        }).start();
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void attachView(BaseActivity host, View root, BaseFragment fragment) {
        super.attachView(host, root, fragment);
        // Must run before loadInstalledApps, because the worker thread reads the DAO at once.
        this.shortcutDao = App.getInstance().getDatabase().shortcutDao();
        loadInstalledApps();
    }
}
