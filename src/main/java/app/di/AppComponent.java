/*
 * Builds the application's dependency graph from an AppModule. The Builder must receive a module
 * before build(). initialize() then wraps each of the module's three factories in DoubleCheck, so
 * every provider hands out one cached instance. These providers go to a members injector, which
 * inject() uses to fill an App's fields.
 */
package app.di;

import galdefen.polymorphy.alarm.cn.App;
import galdefen.polymorphy.alarm.cn.AppDatabase;
import galdefen.polymorphy.alarm.cn.AppMembersInjector;

import module.AppModule;
import module.AppModuleAppProvider;
import module.AppModuleDatabaseProvider;
import module.AppModulePreferencesProvider;

import javax.inject.Provider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import prefs.AppPreferences;

public final class AppComponent implements AppInjector {
  private Provider<App> appProvider;

  private Provider<AppPreferences> settingsProvider;

  private Provider<AppDatabase> databaseProvider;

  private MembersInjector<App> membersInjector;

  private AppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // DoubleCheck memoizes the first value the wrapped factory returns, so later calls share it.
    this.appProvider = DoubleCheck.provider(AppModuleAppProvider.create(builder.module));

    this.settingsProvider =
        DoubleCheck.provider(AppModulePreferencesProvider.create(builder.module));

    this.databaseProvider = DoubleCheck.provider(AppModuleDatabaseProvider.create(builder.module));

    // Must run after the three providers are assigned, because create() receives them as arguments
    // and would otherwise capture nulls.
    this.membersInjector =
        AppMembersInjector.create(appProvider, settingsProvider, databaseProvider);
  }

  @Override
  public void inject(App app) {
    membersInjector.injectMembers(app);
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {}

    public AppInjector build() {
      // Failing here gives a clear message rather than a NullPointerException later in
      // initialize().
      if (module == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new AppComponent(this);
    }

    public Builder setModule(AppModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
