/*
 * Covers the licence file reader and date handling: LicenseFileParser turning text into typed
 * token lines, TTLicenseSource on a path that does not exist, LicenseDate for past and permanent
 * dates, and LicenseDate's own main run as a program.
 */
package com.norlator.util.lic.ttlm.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlator.util.ProgramRun;
import com.norlator.util.lic.ttlm.TTLicenseSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LicenseFileTest
{
    @Test
    public void parsesLineTypesTokensAndContinuations() throws Exception
    {
        // The text has five physical lines. The backslash at the end of the FEATURE line joins the
        // tab-indented SIGN line to it.
        final String text = "# made up\n"
            + "SERVER thishost 001122334455\n"
            + "FEATURE Proofs TTECH 1.0 permanent uncounted HOSTID=ANY \\\n"
            + "\tSIGN=\"0123 4567\"\n"
            + "INCREMENT Proofs TTECH 1.0 01-jan-2000 2\n";

        final List<TokenizedLicenseLine> lines =
            LicenseFileParser.parse(new ByteArrayInputStream(text.getBytes()), "made.lic");

        // The result is four lines: the comment, the server line, the joined feature and the
        // increment.
        assertEquals(4, lines.size());
        assertEquals(LineType.COMMENT, lines.get(0).getType());
        assertEquals(LineType.SERVER, lines.get(1).getType());
        assertEquals(Arrays.asList("SERVER", "thishost", "001122334455"), lines.get(1).getTokens());
        assertEquals(LineType.FEATURE, lines.get(2).getType());
        // An equals sign is a token of its own. The quoted value becomes a single token, with its
        // spaces kept and its quotes removed.
        assertEquals(Arrays.asList("FEATURE", "Proofs", "TTECH", "1.0", "permanent", "uncounted", "HOSTID",
            "=", "ANY", "SIGN", "=", "0123 4567"), lines.get(2).getTokens());
        // INCREMENT lines share the FEATURE type, while their first token keeps the original
        // keyword.
        assertEquals(LineType.FEATURE, lines.get(3).getType());
        assertEquals("INCREMENT", lines.get(3).getTokens().get(0));
    }

    @Test
    public void missingLicenceFileIsNotFound()
    {
        try
        {
            // The relative directory does not exist, so the lookup must fail with
            // TTLicenseException.
            TTLicenseSource.getLicenseInfo(new File("no-such-dir", "license.dat").getPath());
            fail("missing file accepted");
        }
        catch (final TTLicenseException e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("License file not found"));
        }
    }

    @Test
    public void pastDateIsExpiredAndPermanentNeverIs() throws Exception
    {
        final LicenseDate past = new LicenseDate("01-jan-2000");
        // A long-past date gives -1, not the number of days since it.
        assertEquals(-1, past.daysUntilExpiration());
        assertTrue(past.isPast());

        // The keyword permanent makes a date that is never past.
        final LicenseDate permanent = new LicenseDate("permanent");
        assertTrue(permanent.isPermanent());
        assertFalse(permanent.isPast());
    }

    @Test
    public void dateMainPrintsExpiredForItsDate() throws Exception
    {
        final ProgramRun run = ProgramRun.run(LicenseDate.class, "");

        assertEquals(0, run.exit);
        // The output is trimmed so that the platform line ending does not matter; main's date
        // counts as expired, and main prints -1.
        assertEquals("-1", run.out.trim());
    }
}
