package galdefen.polymorphy.alarm.cn;

import prefs.AppPreferences;

/**
 * Fills App's app, preferences and database fields from the three providers given at
 * construction.
 */
public final class AppMembersInjector implements dagger.MembersInjector<App> {
  private final javax.inject.Provider<App> appProvider;

  private final javax.inject.Provider<AppPreferences> preferencesProvider;

  private final javax.inject.Provider<AppDatabase> databaseProvider;

  public AppMembersInjector(
      javax.inject.Provider<App> appProvider,
      javax.inject.Provider<AppPreferences> preferencesProvider,
      javax.inject.Provider<AppDatabase> databaseProvider) {
    // The asserts only run when assertions are enabled. Otherwise a null provider shows up later
    // as a NullPointerException in injectMembers.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static dagger.MembersInjector<App> create(
      javax.inject.Provider<App> appProvider,
      javax.inject.Provider<AppPreferences> preferencesProvider,
      javax.inject.Provider<AppDatabase> databaseProvider) {
    return new AppMembersInjector(appProvider, preferencesProvider, databaseProvider);
  }

  @Override
  public void injectMembers(App instance) {
    // A null instance fails here with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again on every provider.
    instance.app = appProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.database = databaseProvider.get();
  }
}
