package cisco.ciscotype.core;

import java.util.HashMap;

/* Static string cache keyed by an optional prefix and a key */
public class FragCache {

    /**
     * Stays null until init() runs; get or put before that throws NullPointerException.
     */
    private static HashMap<String,String> mCache;

    public static String get(String key) {
        return get(null, key);
    }

    public static synchronized String get(String prefix, String key) {
        return mCache.get(makeKey(prefix, key));
    }

    /**
     * The key joins the prefix and the key with a dot. With no prefix, "a" gives ".a".
     */
    private static String makeKey(String prefix, String key) {
        StringBuilder sb = new StringBuilder();
        if (prefix != null) {
            sb.append(prefix);
        }
        sb.append(".");
        if (key != null) {
            sb.append(key);
        }
        return sb.toString();
    }

    public static synchronized void init() {
        // Calling init again discards every cached entry.
        mCache = new HashMap<String,String>();
    }

    public static void put(String key, String value) {
        put(null, key, value);
    }

    public static synchronized void put(String prefix, String key, String value) {
        mCache.put(makeKey(prefix, key), value);
    }
}
