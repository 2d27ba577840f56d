/*
 * Checks ExtendedSAXEventGenerator, which turns calls that use qualified names into SAX events for
 * a content handler. startElementWithAttributes begins an element whose attributes are then added
 * one by one. The start event is only sent at endAttributes, so text before that point is refused.
 * Prefix mappings are kept in nested scopes, so ending a redeclaration brings back the outer
 * binding.
 */
package com.norlator.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import de.jaltalio.cs.uebb.tools.tdom.NmTokensAttribute;

public class ExtendedSAXEventGeneratorTest
{
    @Test
    public void sendsTheElementWithItsAttributesThenTextAndEnd() throws Exception
    {
        // SAXRecorder writes each event as a string, with the qualified name, then the {uri}local
        // name, then each attribute with its value and type.
        final SAXRecorder recorder = new SAXRecorder();
        final ExtendedSAXEventGenerator generator = new ExtendedSAXEventGenerator();
        generator.setContentHandler(recorder);
        generator.startPrefixMapping("p", "urn:p");
        generator.startElementWithAttributes("p:e");
        generator.addAttribute("p:a", "1");
        // An attribute with a null value is left out of the start event.
        generator.addAttribute("skipped", null);
        generator.addAttribute(new NmTokensAttribute("t", "x", "y"));
        // An NMTOKENS attribute with no tokens is also left out, so only p:a and t reach the
        // event.
        generator.addAttribute(new NmTokensAttribute("none"));
        generator.endAttributes();
        generator.characters("hi");
        generator.endElement("p:e");
        // p:e resolves to urn:p through the mapping declared earlier, and the tokens of t are
        // joined with a space and typed NMTOKENS.
        assertEquals(Arrays.asList("<p:e {urn:p}e p:a=1:CDATA t=x y:NMTOKENS> ", "hi",
            "</p:e {urn:p}e> "), recorder.events);
    }

    @Test
    public void textBeforeEndAttributesIsRefused() throws Exception
    {
        final ExtendedSAXEventGenerator generator = new ExtendedSAXEventGenerator();
        generator.startElementWithAttributes("e");
        try {
            // The element e is still waiting for endAttributes, so characters throws a
            // RuntimeException that names it.
            generator.characters("hi");
            fail();
        } catch (RuntimeException e) {
            assertEquals("unfinished element e with attributes", e.getMessage());
        }
    }

    @Test
    public void theOuterBindingComesBackAfterARedeclaration() throws Exception
    {
        final SAXRecorder recorder = new SAXRecorder();
        final ExtendedSAXEventGenerator generator = new ExtendedSAXEventGenerator();
        generator.setContentHandler(recorder);
        generator.startPrefixMapping("p", "urn:a");
        generator.startElement("p:r");
        generator.startPrefixMapping("p", "urn:b");
        generator.startElement("p:c");
        generator.endElement("p:c");
        generator.endPrefixMapping("p");
        generator.startElement("p:d");
        // The events are p:r, p:c, end of p:c and then p:d, so index 3 is d; by then p has been
        // mapped back to urn:a.
        assertEquals("<p:d {urn:a}d> ", recorder.events.get(3));
    }
}
