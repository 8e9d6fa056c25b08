/*
 * Checks that FragCache keeps plain and prefixed entries apart, that a lookup under another prefix
 * misses, and that init clears both kinds.
 */
package cisco.ciscotype.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FragCacheTest {
    @Test
    public void entriesAreKeptUnderTheirPrefixUntilInitEmptiesTheCache() {
        // Cleared first, since the static cache can outlive earlier tests.
        FragCache.init();
        FragCache.put("host", "plain");
        FragCache.put("profile", "host", "prefixed");
        assertEquals("plain", FragCache.get("host"));
        assertEquals("prefixed", FragCache.get("profile", "host"));
        assertNull(FragCache.get("other", "host"));
        FragCache.init();
        assertNull(FragCache.get("host"));
        assertNull(FragCache.get("profile", "host"));
    }
}
