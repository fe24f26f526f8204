/*
 * Tests NetworkLookup. It reads the current Wi-Fi address, accepts an address outside the setup
 * ranges and rejects one inside them, checks that a CIDR block admits only its usable host
 * addresses, and checks that the setup ranges hold their listed addresses but not their
 * neighbours.
 */
package comp523.androidbeaconsattendance;

import static comp523.androidbeaconsattendance.TestSupport.*;
import static org.junit.Assert.*;

import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 18: reading the Wi-Fi address and the setup ranges that send a device to the help page. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLookupTest {
    private final NetworkLookup lookup = new NetworkLookup();

    @Test
    public void readsTheWifiAddressAndRejectsItInsideASetupRange() throws Exception {
        WifiManager wifi = app().getSystemService(WifiManager.class);
        network("192.168.1.10");
        assertEquals("192.168.1.10", lookup.getWiFiAddress(wifi));
        assertTrue(lookup.isValidIP(wifi));
        network("172.18.34.200");
        assertEquals("172.18.34.200", lookup.getWiFiAddress(wifi));
        assertFalse(lookup.isValidIP(wifi));
    }

    @Test
    public void rangeHoldsItsUsableAddressesOnly() {
        // A /21 leaves 11 host bits, so the block whose third octet starts at 8 runs through 15.
        // The network address (host bits all 0) and the broadcast address (all 1) are rejected, as
        // is an address in the next block.
        assertTrue(lookup.isInRange("172.18.8.0/21", "172.18.8.1"));
        assertTrue(lookup.isInRange("172.18.8.0/21", "172.18.15.254"));
        assertFalse(lookup.isInRange("172.18.8.0/21", "172.18.8.0"));
        assertFalse(lookup.isInRange("172.18.8.0/21", "172.18.15.255"));
        assertFalse(lookup.isInRange("172.18.8.0/21", "172.18.16.1"));
    }

    @Test
    public void setupRangesCoverTheirFourBlocksAndNothingElse() {
        for (String inside : new String[]{"172.18.9.9", "172.18.25.1", "172.18.47.254", "172.18.16.5"}) {
            assertTrue(inside, lookup.isInUNCSetupRange(inside));
        }
        // Addresses just below and just above the covered span must fall outside, along with
        // unrelated addresses.
        for (String outside : new String[]{"172.18.7.254", "172.18.48.1", "10.0.0.5", "0.0.0.0"}) {
            assertFalse(outside, lookup.isInUNCSetupRange(outside));
        }
    }
}
