/*
 * Checks HostId.isThisHost against the keywords ANY and DEMO, a null id, an address that no
 * interface carries, and the hardware address of one of this machine's own interfaces.
 */
package com.norlator.util.lic.ttlm.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.NetworkInterface;
import java.util.Collections;

import org.junit.Assume;
import org.junit.Test;

public class HostIdTest
{
    @Test
    public void acceptsAnyDemoAndOwnAddressOnly() throws Exception
    {
        assertTrue(HostId.isThisHost("ANY"));
        assertTrue(HostId.isThisHost("DEMO"));
        // A null id is rejected rather than matched.
        assertFalse(HostId.isThisHost(null));
        // documentation range (RFC 7042), never a real interface
        assertFalse(HostId.isThisHost("00005e0053af"));

        byte[] own = null;
        // Keeps the last interface that has a six-byte hardware address.
        for (final NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            final byte[] mac = ni.getHardwareAddress();
            if (mac != null && mac.length == 6)
            {
                own = mac;
            }
        }
        // Skips the check instead of failing on a machine with no such interface.
        Assume.assumeNotNull(own);
        // %02X prints each byte, negative ones too, as two uppercase digits. The id therefore
        // takes the colon-separated form, unlike the twelve plain digits used earlier.
        assertTrue(HostId.isThisHost(String.format("%02X:%02X:%02X:%02X:%02X:%02X",
            own[0], own[1], own[2], own[3], own[4], own[5])));
    }
}
