package galdefen.polymorphy.alarm.cn;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;

import app.shortcut.ShortcutDao;
import app.shortcut.ShortcutDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Schema for the single Shortcuts table. A column change has to be made both in the CREATE
 * statement and in the expected-column map in validateMigration, or it throws when the table is
 * checked.
 */
public class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked null check in shortcutDao sees a fully built instance that another
     * thread published.
     */
    private volatile ShortcutDao _shortcutDao;

    @Override
    protected android.arch.persistence.db.SupportSQLiteOpenHelper createOpenHelper(android.arch.persistence.room.DatabaseConfiguration config) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Creates the Shortcuts table and stores the schema identity hash
            @Override
            public void createAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // IF NOT EXISTS lets this run against a file that already has the table.
                // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Shortcuts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `packageName` TEXT, `isUseVpn` INTEGER NOT NULL, `appName` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // This hash is the same literal as the first string passed to RoomOpenHelper below, so the
                // two must change together. INSERT OR REPLACE keeps one row under id 42 if this
                // runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                        + " VALUES(42, \"3f64b72f8405fce3a311897ee6d1f2cd\")");
            }

            // Drops the Shortcuts table
            @Override
            public void dropAllTables(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // IF EXISTS keeps the drop from failing when the table was never created.
                _db.execSQL("DROP TABLE IF EXISTS `Shortcuts`");
            }

            @Override
            protected void onCreate(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // Field mCallbacks may be null, so the loop is skipped. Its size is read once, so entries
                // added during the loop are not visited. An entry that is not a RoomDatabase.Callback throws
                // ClassCastException.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // The handle is stored before internalInitInvalidationTracker(_db) and the callbacks
                // run, so anything that reads field mDatabase from them sees this database.
                AppDatabase_Impl.this.mDatabase = _db;
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }


            // Checks that the existing Shortcuts table matches the expected schema
            @Override
            protected void validateMigration(android.arch.persistence.db.SupportSQLiteDatabase _db) {
                // The flags mirror the CREATE statement. id and isUseVpn are NOT NULL there and
                // true here, and only id, the primary key, gets 1.
                final HashMap<String, android.arch.persistence.room.util.TableInfo.Column> _columnsShortcuts = new HashMap<String, android.arch.persistence.room.util.TableInfo.Column>(4);
                _columnsShortcuts.put("id", new android.arch.persistence.room.util.TableInfo.Column("id", "INTEGER", true, 1));
                _columnsShortcuts.put("packageName", new android.arch.persistence.room.util.TableInfo.Column("packageName", "TEXT", false, 0));
                _columnsShortcuts.put("isUseVpn", new android.arch.persistence.room.util.TableInfo.Column("isUseVpn", "INTEGER", true, 0));
                _columnsShortcuts.put("appName", new android.arch.persistence.room.util.TableInfo.Column("appName", "TEXT", false, 0));
                final HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey> _foreignKeysShortcuts = new HashSet<android.arch.persistence.room.util.TableInfo.ForeignKey>(0);
                final HashSet<android.arch.persistence.room.util.TableInfo.Index> _indicesShortcuts = new HashSet<android.arch.persistence.room.util.TableInfo.Index>(0);
                final android.arch.persistence.room.util.TableInfo _infoShortcuts = new android.arch.persistence.room.util.TableInfo("Shortcuts", _columnsShortcuts, _foreignKeysShortcuts, _indicesShortcuts);
                final android.arch.persistence.room.util.TableInfo _existingShortcuts = android.arch.persistence.room.util.TableInfo.read(_db, "Shortcuts");
                // A mismatch stops the open here instead of going on with a wrong table. The
                // message prints both descriptions side by side.
                if (!_infoShortcuts.equals(_existingShortcuts)) {
                    throw new IllegalStateException("Migration didn't properly handle Shortcuts(Entities.ShortcutEntity).\n"
                            + " Expected:\n" + _infoShortcuts + "\n"
                            + " Found:\n" + _existingShortcuts);
                }
            }
        }, "3f64b72f8405fce3a311897ee6d1f2cd", "643e5067405685995a7b59f2ce2c0213");
        final android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(_openCallback)
                .build();
        final android.arch.persistence.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.persistence.room.InvalidationTracker createInvalidationTracker() {
        // Shortcuts is the only table name passed, matching the single table created above.
        return new android.arch.persistence.room.InvalidationTracker(this, "Shortcuts");
    }

    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `Shortcuts`");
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
