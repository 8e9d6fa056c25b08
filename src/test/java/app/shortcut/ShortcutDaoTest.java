/*
 * Exercises the shortcut table through the App database's DAO: inserts two rows, looks them up by
 * package name, deletes one and inserts it again.
 */
package app.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import entity.Shortcut;
import galdefen.polymorphy.alarm.cn.App;

@RunWith(RobolectricTestRunner.class)
public class ShortcutDaoTest {
    @Test
    public void rowsAreFoundAndDeletedByPackageAndIdsAreNotReused() {
        ShortcutDao dao = App.getInstance().getDatabase().shortcutDao();
        // The table starts empty, so the two inserts get ids 1 and 2.
        assertTrue(dao.getAll().isEmpty());
        dao.insert(new Shortcut("org.example.mail", false, null, "Mail"));
        dao.insert(new Shortcut("org.example.maps", false, null, "Maps"));
        assertEquals(2, dao.getAll().size());
        assertEquals("Maps", dao.findByPackageName("org.example.maps").getAppName());
        // An unknown package yields null, not an exception.
        assertNull(dao.findByPackageName("org.example.none"));
        // the highest id goes: without AUTOINCREMENT SQLite would give it again
        dao.deleteByPackageName("org.example.maps");
        assertNull(dao.findByPackageName("org.example.maps"));
        assertEquals(1, dao.getAll().size());
        dao.insert(new Shortcut("org.example.maps", true, null, "Maps"));
        Shortcut again = dao.findByPackageName("org.example.maps");
        // The new row gets id 3, not 2, the highest id just deleted, and it keeps the new useVpn
        // flag.
        assertEquals(3, again.getId());
        assertTrue(again.isUseVpn());
    }
}
