package cisco.ciscotype.core;

import android.content.Context;

import java.util.UUID;

import cisco.ciscotype.Profile;

/**
 * Stores the OpenConnect profiles, one preferences file each, named by the profile's uuid.
 */
public class ProfileManager {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    /**
     * A new stored profile whose name is the server's address (host or host:port).
     */
    public static Profile create(String host) {
        String uuid = UUID.randomUUID().toString();
        return new Profile(context.getSharedPreferences("profile_" + uuid, Context.MODE_PRIVATE), uuid, host);
    }

    /**
     * The stored profile of that uuid, or null when none is stored.
     */
    public static Profile get(String uuid) {
        Profile profile = new Profile(context.getSharedPreferences("profile_" + uuid, Context.MODE_PRIVATE));
        return profile.isValid() ? profile : null;
    }
}
