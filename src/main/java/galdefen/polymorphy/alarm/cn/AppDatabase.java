package galdefen.polymorphy.alarm.cn;

import android.arch.b.b.e_2;
import app.shortcut.ShortcutDao;

/**
 * Declares one DAO accessor; AppDatabase_Impl creates it lazily on first call.
 */
public abstract class AppDatabase extends e_2 {
    public abstract ShortcutDao shortcutDao();


}
