/*
 * Checks SAXEventReader, which replays an event stream into a content handler with startDocument
 * and endDocument around it. The parse helper fills a SAXEventQueue from a namespace-aware parse,
 * and SAXEventQueueTest uses it as well. The second test hides the queue behind a plain
 * SAXEventStream proxy to check that reading still stops when the stream runs out.
 */
package com.norlator.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import de.jaltalio.cs.uebb.tools.tdom.SAXEventStream;

public class SAXEventReaderTest
{
    /**
     * Fills a queue from a namespace-aware parse of xml, with system id "file:///doc.xml".
     */
    static SAXEventQueue parse(final String xml, final SAXEventQueue queue) throws Exception
    {
        // Namespace awareness gives each element its URI and local name, which the recorded events
        // show as {uri}local.
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        final XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(queue);
        final InputSource source = new InputSource(new StringReader(xml));
        source.setSystemId("file:///doc.xml");
        reader.parse(source);
        return queue;
    }

    @Test
    public void readDocumentReplaysTheQueueWithPositions() throws Exception
    {
        final SAXEventQueue queue = parse("<a>\n <b x='1'>hi</b>\n</a>", new SAXEventQueue());
        final SAXRecorder recorder = new SAXRecorder();
        new SAXEventReader(recorder).readDocument(queue);
        assertEquals(Arrays.asList("startDocument", "<a {}a> file:///doc.xml:1:4",
            "<b {}b x=1:CDATA> file:///doc.xml:2:11", "hi", "</b {}b> file:///doc.xml:2:17",
            "</a {}a> file:///doc.xml:3:5", "endDocument"), recorder.events);
    }

    @Test(timeout = 10000)
    public void aPlainStreamThatRunsOutEndsTheRead() throws Exception
    {
        // The queue is filled by direct handler calls, with text but no elements and no
        // startDocument.
        final SAXEventQueue queue = new SAXEventQueue();
        queue.characters("hi".toCharArray(), 0, 2);
        queue.endDocument();
        // not an ExtendedSAXEventStream, so the reader cannot ask whether it is done
        final SAXEventStream plain = (SAXEventStream) Proxy.newProxyInstance(
            SAXEventStream.class.getClassLoader(), new Class<?>[] {SAXEventStream.class},
            (proxy, method, args) -> method.invoke(queue, args));
        final SAXRecorder recorder = new SAXRecorder();
        new SAXEventReader(recorder).readDocument(plain);
        // The reader still adds startDocument and endDocument around the text and stops once the
        // stream is empty.
        assertEquals(Arrays.asList("startDocument", "hi", "endDocument"), recorder.events);
    }
}
