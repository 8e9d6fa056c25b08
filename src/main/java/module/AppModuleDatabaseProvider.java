/*
 * Provider of the AppDatabase through AppModule. Each get calls provideDatabase again, and nothing
 * here caches the result, so every call builds another database instance.
 */
package module;

import javax.inject.Provider;

import galdefen.polymorphy.alarm.cn.AppDatabase;

public final class AppModuleDatabaseProvider implements Provider<AppDatabase> {
    private final AppModule module;

    private AppModuleDatabaseProvider(AppModule module) {
        this.module = module;
    }

    public static Provider<AppDatabase> create(AppModule module) {
        return new AppModuleDatabaseProvider(module);
    }

    @Override
    public AppDatabase get() {
        return module.provideDatabase();
    }
}
