/*
 * Provider of AppPreferences through AppModule. Each get builds a new instance, which reads mode
 * from the settings file at that moment, so later changes show only in later gets.
 */
package module;

import javax.inject.Provider;

import prefs.AppPreferences;

public final class AppModulePreferencesProvider implements Provider<AppPreferences> {
    private final AppModule module;

    private AppModulePreferencesProvider(AppModule module) {
        this.module = module;
    }

    public static Provider<AppPreferences> create(AppModule module) {
        return new AppModulePreferencesProvider(module);
    }

    @Override
    public AppPreferences get() {
        return module.providePreferences();
    }
}
