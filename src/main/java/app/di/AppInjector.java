/*
 * Injects dependencies into the App instance through its one method.
 */
package app.di;

import galdefen.polymorphy.alarm.cn.App;

public interface AppInjector {
    void inject(App app);
}
