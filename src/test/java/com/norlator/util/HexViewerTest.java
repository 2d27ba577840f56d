/*
 * Checks HexViewer with 4 bytes per row: a seven-digit hex address, bytes in pairs, padding for
 * the short last row, a tab, then the ASCII text with "." for the zero byte, and no newline after
 * the last row.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class HexViewerTest
{
    @Test
    public void dumpsBytesWithAddressAndAsciiColumns()
    {
        final byte[] bytes = {'A', 'B', 0, 'x', 'y', 'z'};
        assertEquals("0000000: 4142 0078 \tAB.x\n0000004: 797a      \tyz",
            new HexViewer(new ByteArrayInputStream(bytes), 4).toString());
    }
}
