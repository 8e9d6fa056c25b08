/*
 * Creates profiles from a host-and-port string. It checks that each profile is valid, that it can
 * be fetched by its uuid with that string as its name, and that it gets a fresh uuid even for the
 * same string.
 */
package cisco.ciscotype.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cisco.ciscotype.Profile;

@RunWith(RobolectricTestRunner.class)
public class ProfileManagerTest {
    @Test
    public void eachCreatedProfileIsStoredUnderItsOwnUuid() {
        // Fetching by an unknown uuid gives null.
        Profile profile = ProfileManager.create("127.0.0.1:4443");
        assertTrue(profile.isValid());
        assertEquals("127.0.0.1:4443", ProfileManager.get(profile.getUuid()).getName());
        assertNotEquals(profile.getUuid(), ProfileManager.create("127.0.0.1:4443").getUuid());
        assertNull(ProfileManager.get("no-such-uuid"));
    }
}
