/*
 * Implements ShortcutDao over a Room database with hand-bound SQL against the Shortcuts table.
 * insert and deleteByPackageName each run a reusable prepared statement inside a transaction. The
 * two reads each acquire a pooled query, map cursor rows into Shortcut objects, and release the
 * cursor and query in finally. The insert binds by position in the order id, packageName,
 * isUseVpn, appName, while reads look columns up by name.
 */
package app.shortcut;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import entity.Shortcut;

import java.util.ArrayList;
import java.util.List;

public class ShortcutDaoImpl implements ShortcutDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter __insertionAdapterOfShortcut;
  private final SharedSQLiteStatement __deletionAdapterOfShortcut;

  public ShortcutDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShortcut = new EntityInsertionAdapter<Shortcut>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of an id of 0, so a new Shortcut with id 0 is not
        // written with that literal key, while an id such as 5 is written as 5. OR ABORT makes a
        // constraint clash fail the statement.
        return "INSERT OR ABORT INTO `Shortcuts`(`id`,`packageName`,`isUseVpn`,`appName`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Shortcut value) {
        stmt.bindLong(1, value.getId());
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        final int _tmp;
        // The flag is stored as 1 or 0; the reads map any nonzero value back to true.
        _tmp = value.isUseVpn() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getAppName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAppName());
        }
      }
    };
    this.__deletionAdapterOfShortcut = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // IN with a single parameter acts as equality; a null package name binds NULL, and NULL IN
        // (NULL) is not true, so nothing is deleted.
        final String _query = "DELETE FROM Shortcuts WHERE packageName IN (?) ";
        return _query;
      }
    };
  }

  @Override
  public List<Shortcut> getAll() {
    final String _sql = "SELECT * FROM Shortcuts";
    // Acquired from a shared pool with zero arguments; it must be released, which the finally
    // block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfIsUseVpn = _cursor.getColumnIndexOrThrow("isUseVpn");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      // Sizing the list from getCount() avoids regrowth while every row is appended.
      final List<Shortcut> _result = new ArrayList<Shortcut>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Shortcut _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsUseVpn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUseVpn);
        _tmpIsUseVpn = _tmp != 0;
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _item = new Shortcut(_tmpId,_tmpPackageName,_tmpIsUseVpn,_tmpAppName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(Shortcut shortcut) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the change
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfShortcut.insert(shortcut);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByPackageName(String packageName) {
    // The shared statement is reused across calls and must go back through release(), done last in
    // finally.
    final SupportSQLiteStatement _stmt = __deletionAdapterOfShortcut.acquire();
    __db.beginTransaction();
    try {
      if (packageName == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, packageName);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deletionAdapterOfShortcut.release(_stmt);
    }
  }

  @Override
  public Shortcut findByPackageName(String packageName) {
    final String _sql = "SELECT * FROM Shortcuts WHERE packageName IN (?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Binding NULL matches no row through IN, so a null package name yields a null result.
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPackageName = _cursor.getColumnIndexOrThrow("packageName");
      final int _cursorIndexOfIsUseVpn = _cursor.getColumnIndexOrThrow("isUseVpn");
      final int _cursorIndexOfAppName = _cursor.getColumnIndexOrThrow("appName");
      final Shortcut _result;
      // Only the first matching row is mapped; any further rows with the same package name are
      // ignored, and no row gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final boolean _tmpIsUseVpn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUseVpn);
        _tmpIsUseVpn = _tmp != 0;
        final String _tmpAppName;
        _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
        _result = new Shortcut(_tmpId,_tmpPackageName,_tmpIsUseVpn,_tmpAppName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
