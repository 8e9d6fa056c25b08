/*
 * Declares the stored operations on Shortcut records, with lookup and removal by package name.
 */
package app.shortcut;

import entity.Shortcut;

import java.util.List;

public interface ShortcutDao {

    List<Shortcut> getAll();

    void insert(Shortcut shortcut);

    void deleteByPackageName(String packageName);

    Shortcut findByPackageName(String packageName);
}
