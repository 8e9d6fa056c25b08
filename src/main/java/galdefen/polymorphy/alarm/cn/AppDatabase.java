/*
 * Abstract Room database whose only accessor returns the ShortcutDao.
 */
package galdefen.polymorphy.alarm.cn;

import android.arch.persistence.room.RoomDatabase;
import app.shortcut.ShortcutDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ShortcutDao shortcutDao();


}
