/*
 * Forwards start, end and character callbacks for a typed document tree as SAX events to the
 * ContentHandler given at construction, and serves that handler as its Locator. Before an element
 * start or end, it copies the source locator's begin or end position into its locator fields;
 * without a locator they reset to null and -1. SAXException from the handler is printed and
 * swallowed, while SemanticException from the named-element helpers is rethrown unchecked.
 */
package com.norlator.util;

import de.jaltalio.cs.uebb.tools.xantlr.SAXEventGenerator;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A simple way to turn a TDOM into SAX events.
 * There are no namespaces supported. 
 */
public final class TDOM2SAXEmitter extends SAXEventGenerator implements Locator {

	public TDOM2SAXEmitter(ContentHandler ch) {
		setContentHandler(ch);
		// Registers this object as the document locator before any event is sent; the handler's
		// later position queries read the fields below.
		ch.setDocumentLocator(this);
	}
	protected int line = -1;
	protected int column = -1;
	
	public int getLineNumber() {
		return line;
	}
	public int getColumnNumber() {
		return column;
	}
	
	public void start(de.jaltalio.cs.uebb.tools.tdom.TypedDocument doc) {
		try {
			getContentHandler().startDocument();
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	public void end(de.jaltalio.cs.uebb.tools.tdom.TypedDocument doc) {
		try {
			getContentHandler().endDocument();
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	public void start(de.jaltalio.cs.uebb.tools.tdom.TypedElement elem, Attributes atts, de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		initLocator(emitloc);
		try {
			// Passes an empty namespace URI and local name with the tag as the qualified name,
			// since namespaces are not handled; the attributes pass through unchanged.
			this.contentHandler.startElement("", "", elem.getTagName(), atts);
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	public void start(de.jaltalio.cs.uebb.tools.tdom.TypedElement elem, de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		start( elem.getTagName(), emitloc );
	}

	private void initLocator(de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		if (emitloc!=null) {
			publicId = emitloc.getPublicId();
			systemId = emitloc.getSystemId();
			line = emitloc.getBeginLine();
			column= emitloc.getBeginColumn();
		}
		else {
			publicId = null;
			systemId = null;
			line = -1;
			column= -1;
		}
	}
	
	/**
	 * Takes the end position, so a handler reports where an element closes rather than where it
	 * opens.
	 */
	private void initEndLocator(de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		if (emitloc!=null) {
			publicId = emitloc.getPublicId();
			systemId = emitloc.getSystemId();
			line = emitloc.getEndLine();
			column= emitloc.getEndColumn();
		}
		else {
			publicId = null;
			systemId = null;
			line = -1;
			column= -1;
		}
	}
	
	public void end(de.jaltalio.cs.uebb.tools.tdom.TypedElement elem, de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		end( elem.getTagName(), emitloc );
	}
	
	public void characters(de.jaltalio.cs.uebb.tools.tdom.TypedPCData pcdata) {
		try {
			characters(pcdata.getPCData());
		}
		catch (antlr.SemanticException e) {
			e.printStackTrace();
		}
	}
	
	public void start(String name) {
		try {
			startElement(name);
		} catch (antlr.SemanticException e) {
			throw new RuntimeException(e);
		}
	}

	public void end(String name) {
		try {
			endElement(name);
		} catch (antlr.SemanticException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void start(String name, de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		initLocator(emitloc);
		start(name);
	}

	public void end(String name, de.jaltalio.cs.uebb.tools.message.Locator emitloc) {
		initEndLocator(emitloc);
		end(name);
	}

}
