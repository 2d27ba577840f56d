/*
 * Checks that LService refuses features when the vendor key is not available, through its query
 * methods, a console listener, and a service built for a licence file that does not exist. The
 * class rule creates the temporary folder once for all tests. The setup writes a made-up licence
 * file and points the ttwb.license property at it before taking the shared instance, and the
 * teardown shuts the service down and clears the property. All tests share that one service, so a
 * listener added by one test stays registered for the rest.
 */
package com.norlator.util.lic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlator.util.SystemProperties;
import com.norlator.util.lic.DefaultLicenseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LServiceTest
{
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static ILService service;

    @BeforeClass
    public static void startWithMadeUpLicenceFile() throws Exception
    {
        final File lic = tmp.newFile("license.dat");
        // The file has one SERVER line and two FEATURE lines, and each feature is expected to be
        // refused because the vendor key is not available.
        Files.write(lic.toPath(), ("SERVER thishost ANY\n"
            + "FEATURE Proofs TTECH 1.0 permanent uncounted HOSTID=ANY SIGN=\"0123 4567 89AB CDEF\"\n"
            + "FEATURE Listed TTECH 1.0 permanent uncounted HOSTID=ANY SIGN=\"0123 4567 89AB CDEF\"\n")
            .getBytes());
        // The property is set before LService.getInstance is called on the next line. It is
        // cleared again in shutdown so that later test classes do not inherit it.
        System.setProperty("ttwb.license", lic.getPath());
        service = LService.getInstance();
    }

    @AfterClass
    public static void shutdown()
    {
        LService.shutdown();
        System.clearProperty("ttwb.license");
    }

    @Test
    public void refusesLicenceWithoutVendorKey() throws Exception
    {
        final LicenseFeatureDescriptor lfd = new LicenseFeatureDescriptor("Proofs", 1, 0);

        assertFalse(service.exists(lfd));
        final CheckoutResult result = service.licenseFeatureState(lfd).getCheckoutResult();
        // A refused checkout carries code -1 and gives the reason in its message.
        assertEquals(-1, result.getCode());
        assertTrue(result.getMessage(), result.getMessage().contains("vendor key is not available"));
        try
        {
            // mustExist turns the same refusal into a DefaultLicenseException carrying the same
            // reason.
            service.mustExist(lfd);
            fail("licence passed");
        }
        catch (final DefaultLicenseException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("vendor key is not available"));
        }
    }

    @Test
    public void consoleListenerPrintsRefusal() throws Exception
    {
        final PrintStream err = System.err;
        final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        ((LService) service).addListener(new CUILicenseListener());
        // The listener writes to System.err, so stderr is swapped for a buffer and restored in
        // finally even if the assertion fails.
        System.setErr(new PrintStream(buf, true));
        try
        {
            assertFalse(service.exists(new LicenseFeatureDescriptor("Listed", 1, 0)));
        }
        finally
        {
            System.setErr(err);
        }
        assertTrue(buf.toString(), buf.toString().contains("vendor key is not available"));
    }

    @Test
    public void refusesMissingLicenceFile() throws Exception
    {
        final String lic = SystemProperties.TTWB_LICENSE_FILE.get();
        // The path to the absent file is in place only while the constructor runs. The finally
        // puts the earlier value back for the shared service and for other tests.
        SystemProperties.TTWB_LICENSE_FILE.set(new File(tmp.getRoot(), "missing.dat").getPath());
        final LService missing;
        try
        {
            missing = new LService();
        }
        finally
        {
            SystemProperties.TTWB_LICENSE_FILE.set(lic);
        }
        final LicenseFeatureDescriptor lfd = new LicenseFeatureDescriptor("Proofs", 1, 0);

        // Without a readable licence file every query refuses, with the same -1 code.
        assertFalse(missing.hasValidLicenseFile());
        assertFalse(missing.exists(lfd));
        assertEquals(-1, missing.licenseFeatureState(lfd).getCheckoutResult().getCode());
    }
}
