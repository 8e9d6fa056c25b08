package galdefen.polymorphy.alarm.cn;

import android.arch.b.b.e_2;
import android.arch.b.b.g_2;

import app.shortcut.ShortcutDao;
import app.shortcut.ShortcutDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema for the single Shortcuts table. A column change has to be made both in the CREATE
 * statement and in the expected-column map in e, or e throws when the table is checked.
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked null check in shortcutDao sees a fully built instance that another
     * thread published.
     */
    private volatile ShortcutDao _shortcutDao;

    @Override
    protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 config) {
        final g_2 _openCallback = new g_2(config, new g_2.a_2(1) {
            // Creates the Shortcuts table and stores the schema identity hash
            @Override
            public void b(android.arch.b.a.b_2 _db) {
                // IF NOT EXISTS lets this run against a file that already has the table.
                // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
                _db.c("CREATE TABLE IF NOT EXISTS `Shortcuts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `isUseVpn` INTEGER NOT NULL, `appName` TEXT)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // This hash is the same literal as the first string passed to g_2 below, so the
                // two must change together. INSERT OR REPLACE keeps one row under id 42 if this
                // runs again.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                        + " VALUES(42, \"3f64b72f8405fce3a311897ee6d1f2cd\")");
            }

            // Drops the Shortcuts table
            @Override
            public void a(android.arch.b.a.b_2 _db) {
                // IF EXISTS keeps the drop from failing when the table was never created.
                _db.c("DROP TABLE IF EXISTS `Shortcuts`");
            }

            @Override
            protected void d(android.arch.b.a.b_2 _db) {
                // Field c may be null, so the loop is skipped. Its size is read once, so entries
                // added during the loop are not visited. An entry that is not an e_2.b_2 throws
                // ClassCastException.
                if (AppDatabase_Impl.this.c != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
                        ((e_2.b_2) AppDatabase_Impl.this.c.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void c(android.arch.b.a.b_2 _db) {
                // The handle is stored before a(_db) and the callbacks run, so anything that reads
                // field a from them sees this database.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.c != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.c.size(); _i < _size; _i++) {
                        ((e_2.b_2) AppDatabase_Impl.this.c.get(_i)).b(_db);
                    }
                }
            }


            // Checks that the existing Shortcuts table matches the expected schema
            @Override
            protected void e(android.arch.b.a.b_2 _db) {
                // The flags mirror the CREATE statement. id and isUseVpn are NOT NULL there and
                // true here, and only id, the primary key, gets 1.
                final HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsShortcuts = new HashMap<String, android.arch.b.b.b.b_2.a_2>(4);
                _columnsShortcuts.put("id", new android.arch.b.b.b.b_2.a_2("id", "INTEGER", true, 1));
                _columnsShortcuts.put("packageName", new android.arch.b.b.b.b_2.a_2("packageName", "TEXT", false, 0));
                _columnsShortcuts.put("isUseVpn", new android.arch.b.b.b.b_2.a_2("isUseVpn", "INTEGER", true, 0));
                _columnsShortcuts.put("appName", new android.arch.b.b.b.b_2.a_2("appName", "TEXT", false, 0));
                final HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysShortcuts = new HashSet<android.arch.b.b.b.b_2.b_3>(0);
                final HashSet<android.arch.b.b.b.b_2.d_2> _indicesShortcuts = new HashSet<android.arch.b.b.b.b_2.d_2>(0);
                final android.arch.b.b.b.b_2 _infoShortcuts = new android.arch.b.b.b.b_2("Shortcuts", _columnsShortcuts, _foreignKeysShortcuts, _indicesShortcuts);
                final android.arch.b.b.b.b_2 _existingShortcuts = android.arch.b.b.b.b_2.a(_db, "Shortcuts");
                // A mismatch stops the open here instead of going on with a wrong table. The
                // message prints both descriptions side by side.
                if (!_infoShortcuts.equals(_existingShortcuts)) {
                    throw new IllegalStateException("Migration didn't properly handle Shortcuts(Entities.ShortcutEntity).\n"
                            + " Expected:\n" + _infoShortcuts + "\n"
                            + " Found:\n" + _existingShortcuts);
                }
            }
        }, "3f64b72f8405fce3a311897ee6d1f2cd", "643e5067405685995a7b59f2ce2c0213");
        final android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(config.b)
                .a(config.c)
                .a(_openCallback)
                .a();
        final android.arch.b.a.c_2 _helper = config.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.b.b.c_2 c() {
        // Shortcuts is the only table name passed, matching the single table created above.
        return new android.arch.b.b.c_2(this, "Shortcuts");
    }

    @Override
    public ShortcutDao shortcutDao() {
        // Double-checked lazy init. The first check skips locking once the DAO is set. The second
        // check, under the lock, stops two threads from each building a ShortcutDaoImpl. This
        // relies on the field being volatile.
        if (_shortcutDao != null) {
            return _shortcutDao;
        } else {
            synchronized (this) {
                if(_shortcutDao == null) {
                    _shortcutDao = new ShortcutDaoImpl(this);
                }
                return _shortcutDao;
            }
        }
    }
}
