/*
 * Carries one app's package name and VPN flag. The first constructor builds a stored row with its
 * id; the second builds an installed app with its icon and id 0.
 */
package entity;

import android.graphics.drawable.Drawable;

/**
 * A row of the Shortcuts table, and an installed app of the shortcut list (with its icon).
 */
public class Shortcut {
    private int id;
    private String packageName;
    private boolean isUseVpn;
    private String appName;
    /**
     * Set only by the second constructor, so rows built with the first have a null icon.
     */
    private Drawable icon;

    public Shortcut(int id, String packageName, boolean isUseVpn, String appName) {
        this.id = id;
        this.packageName = packageName;
        this.isUseVpn = isUseVpn;
        this.appName = appName;
    }

    public Shortcut(String packageName, boolean isUseVpn, Drawable icon, String appName) {
        this(0, packageName, isUseVpn, appName);
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isUseVpn() {
        return isUseVpn;
    }

    /**
     * The only field with a setter; the shortcut list changes it each time its box is toggled.
     */
    public void setUseVpn(boolean useVpn) {
        isUseVpn = useVpn;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }
}
