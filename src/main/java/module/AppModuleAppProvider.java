/*
 * Wraps AppModule as a javax.inject Provider of App. The private constructor leaves create as the
 * only way to build one, and each get returns whatever provideApp returns.
 */
package module;

import javax.inject.Provider;

import galdefen.polymorphy.alarm.cn.App;

public final class AppModuleAppProvider implements Provider<App> {
    private final AppModule module;

    private AppModuleAppProvider(AppModule module) {
        this.module = module;
    }

    public static Provider<App> create(AppModule module) {
        return new AppModuleAppProvider(module);
    }

    @Override
    public App get() {
        return module.provideApp();
    }
}
