/*
 * Checks SAXEventQueue, which collects SAX events from a parse and lets a consumer inspect and
 * match them in order. Lookahead calls only inspect the head event, while match and consume calls
 * remove it. Each start event keeps its position, its attributes and the prefixes in scope. With a
 * capacity, a consumer waits until a producer thread has sent events.
 */
package com.norlator.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import de.jaltalio.cs.uebb.tools.message.Locator;
import de.jaltalio.cs.uebb.tools.tdom.TDOMException;

public class SAXEventQueueTest
{
    @Test
    public void matchesElementsAttributesAndTextOfAParse() throws Exception
    {
        // The text is parsed with namespaces, so p:root gets its URI and local name.
        final SAXEventQueue queue = SAXEventReaderTest.parse(
            "<p:root xmlns:p='urn:p' id='r'>\n  <item n='1'>text</item>\n</p:root>",
            new SAXEventQueue());
        // Lookahead leaves the head in place, so the queries that follow still describe p:root.
        assertTrue(queue.lookaheadStartElement("p:root"));
        assertEquals("urn:p", queue.getNamespaceURI());
        assertEquals("root", queue.getLocalName());
        final Locator start = queue.getStartLocator();
        // The start tag of p:root is 31 characters long, so the position is column 32, just past
        // its >.
        assertEquals("file:///doc.xml:1:32", start.toString());
        assertEquals("r", queue.matchStartElement("p:root").getValue("id"));

        // A wrong name makes lookahead return false without throwing or consuming anything.
        assertFalse(queue.lookaheadStartElement("other"));
        // item declares no prefixes itself but still gets the p mapping of its parent.
        assertEquals(Collections.singletonMap("p", "urn:p"), queue.getPrefixMapping());
        // The whitespace text between p:root and item is not in the way of this match.
        assertEquals("1", queue.matchStartElement("item").getValue("n"));
        assertTrue(queue.lookaheadCharacters());
        assertEquals("text", queue.consumeCharacters());
        assertTrue(queue.lookaheadEndElement());
        queue.matchEndElement("item");
        queue.matchEndElement("p:root");
        // isDone becomes true once the root's end has been matched.
        assertTrue(queue.isDone());
    }

    @Test
    public void aMismatchThrowsWithThePositionUnlessMatchingIsRobust() throws Exception
    {
        final SAXEventQueue queue = SAXEventReaderTest.parse("<a>\n<b/></a>", new SAXEventQueue());
        queue.matchStartElement("a");
        try {
            // After a, the head is b, so asking for c throws.
            queue.matchStartElement("c");
            fail();
        } catch (TDOMException e) {
            assertEquals("file:///doc.xml:2:5:expected <c>, found <b>", e.getMessage());
        }
        // With robust matching, a mismatch returns an empty attribute list instead of throwing,
        // and the head still names b.
        queue.setRobustMatching(true);
        assertEquals(0, queue.matchStartElement("c").getLength());
        assertEquals("b", queue.getQualifiedName());
    }

    @Test(timeout = 10000)
    public void aConsumerBlocksUntilTheProducerSendsEvents() throws Exception
    {
        // The queue is built with the argument 2, and the producer sends more events than that.
        final SAXEventQueue queue = new SAXEventQueue(2);
        final Thread producer = new Thread() {
            @Override
            public void run()
            {
                try {
                    // The delay makes the consumer reach headToString first, while the queue is
                    // still empty.
                    Thread.sleep(200);
                    SAXEventReaderTest.parse("<r><i>0</i><i>1</i><i>2</i></r>", queue);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        producer.start();
        // The queue is still empty here, so this waits for the first event.
        assertEquals("<r>", queue.headToString());
        queue.matchStartElement("r");
        for (int i = 0; i < 3; i++) {
            queue.matchStartElement("i");
            assertEquals("" + i, queue.consumeCharacters());
            queue.matchEndElement("i");
        }
        queue.matchEndElement("r");
        // block waits for the producer, after which the queue reports that it is done.
        queue.block();
        assertTrue(queue.isDone());
        // join ends the producer thread before the test returns.
        producer.join();
    }

    @Test
    public void eachElementGetsThePrefixesInItsScope() throws Exception
    {
        final SAXEventQueue queue = SAXEventReaderTest.parse(
            "<r xmlns:p='urn:a'><c xmlns:p='urn:b'/><d/></r>", new SAXEventQueue());
        final Map<String, String> a = new HashMap<String, String>();
        a.put("p", "urn:a");
        // Before r is matched, the head is r with p bound to urn:a.
        assertEquals(a, queue.getPrefixMapping());
        queue.matchStartElement("r");
        // The head is now c, which redeclares p as urn:b.
        assertEquals(Collections.singletonMap("p", "urn:b"), queue.getPrefixMapping());
        queue.matchStartElement("c");
        queue.matchEndElement("c");
        // d is outside c, so p is bound to urn:a again.
        assertEquals(a, queue.getPrefixMapping());
    }
}
