package galdefen.polymorphy.alarm.cn;

import preferences.AppPreferences;

/**
 * Fills App's app, preferences and appDatabase fields from the three providers given at
 * construction.
 */
public final class AppMembersInjector implements m.a_2<App> {
  private final javax.a.a_2<App> appProvider;

  private final javax.a.a_2<AppPreferences> preferencesProvider;

  private final javax.a.a_2<AppDatabase> databaseProvider;

  public AppMembersInjector(
      javax.a.a_2<App> appProvider,
      javax.a.a_2<AppPreferences> preferencesProvider,
      javax.a.a_2<AppDatabase> databaseProvider) {
    // The asserts only run when assertions are enabled. Otherwise a null provider shows up later
    // as a NullPointerException in a.
    assert appProvider != null;
    this.appProvider = appProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  public static m.a_2<App> create(
      javax.a.a_2<App> appProvider,
      javax.a.a_2<AppPreferences> preferencesProvider,
      javax.a.a_2<AppDatabase> databaseProvider) {
    return new AppMembersInjector(appProvider, preferencesProvider, databaseProvider);
  }

  @Override
  public void a(App instance) {
    // A null instance fails here with a clear message instead of at the first field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls b() again on every provider.
    instance.app = appProvider.b();
    instance.preferences = preferencesProvider.b();
    instance.appDatabase = databaseProvider.b();
  }
}
