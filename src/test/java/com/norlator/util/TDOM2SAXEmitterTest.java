/*
 * Feeds TDOM2SAXEmitter a start, the text and an end for one element, then a start with no
 * locator, and compares the events that SAXRecorder recorded, including the position reported with
 * each one.
 */
package com.norlator.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.norlator.xml.SAXRecorder;

import de.jaltalio.cs.uebb.tools.message.Locator;
import de.jaltalio.cs.uebb.tools.tdom.TypedElement;
import de.jaltalio.cs.uebb.tools.tdom.TypedPCData;

public class TDOM2SAXEmitterTest
{
    @Test
    public void reportsTheBeginOfTheLocatorAtStartAndItsEndAtEnd()
    {
        final SAXRecorder recorder = new SAXRecorder();
        final TDOM2SAXEmitter emitter = new TDOM2SAXEmitter(recorder);
        final TypedElement element = new TypedElement("e") {
        };
        // The region begins at 3:4 and ends at 5:6. Start reports the begin and end reports the
        // end.
        final Locator where = new Locator(null, "f.ttcn", 3, 4).setEnd(5, 6);
        emitter.start(element, where);
        emitter.characters(new TypedPCData("x"));
        emitter.end(element, where);
        // With a null locator, the position is reported as null:-1:-1, which matches the SAX
        // convention of -1 for an unknown line or column.
        emitter.start("g", null);
        assertEquals(Arrays.asList("<e {}e> f.ttcn:3:4", "x", "</e {}e> f.ttcn:5:6",
            "<g {}g> null:-1:-1"), recorder.events);
    }
}
