package module;

import android.arch.persistence.room.Room;
import android.content.Context;

import galdefen.polymorphy.alarm.cn.App;
import galdefen.polymorphy.alarm.cn.AppDatabase;
import prefs.AppPreferences;

/**
 * What AppComponent hands to App: the application, its settings and its database.
 */
public class AppModule {
    private final App app;
    private final Context context;

    public AppModule(App app, Context context) {
        this.app = app;
        this.context = context;
    }

    public App provideApp() {
        return app;
    }

    public AppPreferences providePreferences() {
        return new AppPreferences(context);
    }

    public AppDatabase provideDatabase() {
        // The shortcut switch writes on the main thread.
        return Room.databaseBuilder(context, AppDatabase.class, "shortcuts.db").allowMainThreadQueries().build();
    }
}
