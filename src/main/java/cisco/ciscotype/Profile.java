/*
 * Wraps a SharedPreferences store holding one profile's uuid and name, which load() copies into
 * fields. The three-argument constructor first writes both values with a synchronous commit and
 * then reloads them. Profiles sort by name, compared after uppercasing in the default locale.
 */
package cisco.ciscotype;

import android.content.SharedPreferences;

import java.util.Locale;

// To hold Profile information
public class Profile implements Comparable {

    private String uuid;
    public String name;
    public SharedPreferences prefs;

    public Profile(SharedPreferences prefs) {
        load(prefs);
    }

    public Profile(SharedPreferences prefs, String uuid, String name) {
        prefs.edit().putString("profile_uuid", uuid).putString("profile_name", name).commit();
        load(prefs);
    }


    private void load(SharedPreferences prefs) {
        this.prefs = prefs;
        String tmpUuid = this.prefs.getString("profile_uuid", null);
        // A missing uuid leaves the field unset, so isValid() reports false.
        if (tmpUuid != null) {
            this.uuid = tmpUuid;
        }
        this.name = this.prefs.getString("profile_name", null);
    }

    public int compareByName(Profile other) {
        String thisName, otherName;
        Locale loc = Locale.getDefault();
        // Both names must be non-null, as uppercasing a null name throws; isValid() checks this.
        thisName = getName().toUpperCase(loc);
        otherName = other.getName().toUpperCase(loc);
        return thisName.compareTo(otherName);
    }

    public boolean isValid() {
        return ((this.name != null) && (this.uuid != null));
    }

    // Getters
    public String getUuid() {
        return this.uuid;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int compareTo(Object another) {
        // Comparing with anything other than a Profile throws ClassCastException.
        return this.compareByName((Profile) another);
    }

    public String getUuidString() {
        return this.uuid.toString();
    }

    @Override
    public String toString() {
        return this.name;
    }
}
