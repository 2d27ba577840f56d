/*
 * Turns a generator's calls into SAX events for a ContentHandler, splitting an element start into
 * three steps so that attributes can be gathered first. startElementWithAttributes opens a pending
 * element, the addAttribute overloads fill its AttributesImpl, and endAttributes emits
 * startElement and clears the pending state. Prefixed names are resolved to namespace URIs through
 * a prefix map that startPrefixMapping and endPrefixMapping keep current. While the inherited
 * suppression counter is nonzero, most calls return without emitting anything or changing state,
 * and a SAXException from the handler is rethrown as a SemanticException carrying only its
 * message.
 */
package com.norlator.xml;

import antlr.SemanticException;

import com.norlator.util.StringUtil;

import de.jaltalio.cs.uebb.tools.tdom.CDataAttribute;
import de.jaltalio.cs.uebb.tools.tdom.EnumerationAttribute;
import de.jaltalio.cs.uebb.tools.tdom.NmTokenAttribute;
import de.jaltalio.cs.uebb.tools.tdom.NmTokensAttribute;
import de.jaltalio.cs.uebb.tools.xantlr.SAXEventGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ExtendedSAXEventGenerator extends SAXEventGenerator {
/**
 * Attributes of the element opened by startElementWithAttributes, non-null from that call until
 * endAttributes clears it.
 */
protected AttributesImpl attributes;
protected String elementName;
static enum AttributeType{CDATA,NMTOKEN,NMTOKENS,ENUMERATED};
/**
 * URI currently bound to each prefix.
 */
private HashMap prefixMapping=new HashMap();
/**
 * Per prefix, a stack of shadowed outer URIs with the innermost first, restored one at a time by
 * endPrefixMapping.
 */
private HashMap outerPrefixMapping=new HashMap();

public void startElementWithAttributes(String name) {
	if (suppression!=0)
		return;
	// A new element may not open while another still waits for endAttributes, because that
	// element's startElement was never sent.
	checkAttributes();
	elementName=name;
	attributes=new AttributesImpl();
}

private void checkAttributes(){
	if (attributes!=null)
		throw new RuntimeException("unfinished element "+elementName+" with attributes");
}
public void startElement(String name) throws SemanticException {
	startElementWithAttributes(name);
	endAttributes();
}

public void characters(String text) throws SemanticException {
	// The check runs only when not suppressed, but the text is passed to the superclass in either
	// case.
	if (suppression==0)
		checkAttributes();
	super.characters(text);
}

public void endElement(String name) throws SemanticException {
	if (suppression!=0)
		return;
	checkAttributes();
	try {
		// atEnd is true only while the handler call runs, and finally resets it even if the
		// handler throws.
		atEnd=true;
		if (contentHandler!=null){
			// A name such as "xs:element" splits into the prefix "xs" and the local name
			// "element", while an unprefixed name is its own local name.
			String[] qn = name.split(":");
			String localName = qn[qn.length-1];
			contentHandler.endElement(getNamespaceURI(qn), localName, name);
		}
	} catch (SAXException e) {
		throw new SemanticException(e.getMessage());
	} finally {
		atEnd=false;
	}
}

public void addAttribute(String name, String value) {
	addAttribute(name,value,AttributeType.CDATA);
}

public void addAttribute(String name, String value, AttributeType type) {
	// A null value drops the attribute instead of recording an empty one. This must follow
	// startElementWithAttributes, which creates the attributes object.
	if (suppression!=0 || value==null)
		return;
	String[] qn = name.split(":");
	String localName = qn[qn.length-1];
	// The SAX type string is the enum constant's name, for example "NMTOKENS".
	attributes.addAttribute(getNamespaceURI(qn),localName,name, type.name(),value);
}

public void addAttribute(String uri, String name, String value) {
	if (suppression!=0)
		return;
	
	// The name serves as both local and qualified name under the given URI, and a null value is
	// not filtered out here.
	attributes.addAttribute(uri, name, name, "CDATA", value);
}

public void addAttribute(CDataAttribute attr) {
	addAttribute(attr.getName(),attr.getValue(),AttributeType.CDATA);
}

public void addAttribute(NmTokenAttribute attr) {
	addAttribute(attr.getName(),attr.getValue(),AttributeType.NMTOKEN);
}

public void addAttribute(NmTokensAttribute attr) {
	// An attribute with no values is left out. Otherwise the values are joined with single spaces,
	// so "a" and "b" become "a b".
	if (suppression!=0 || attr.countValues() == 0)
		return;
		
	String value = StringUtil.join(attr.getValues(), " ");
	addAttribute(attr.getName(),value,AttributeType.NMTOKENS);
}

public void addAttribute(EnumerationAttribute attr) {
	// Enumerated values are reported with the SAX type NMTOKEN.
	addAttribute(attr.getName(),attr.getValueString(),AttributeType.NMTOKEN);
}

public void endAttributes() throws SemanticException {
	// With no pending element there is nothing to emit, so a second call does nothing.
	if (suppression!=0  || attributes==null)
		return;
	try {
		if (contentHandler != null){
			String[] qn = elementName.split(":");
			String localName = qn[qn.length-1];
			contentHandler.startElement(getNamespaceURI(qn),localName,elementName,attributes);
		}
	} catch (SAXException e) {
		throw new SemanticException(e.getMessage());
	} finally {
		// Clearing in finally lets the next element start even when the handler threw.
		attributes=null;
		elementName=null; 
	}
}

/**
 * Unprefixed names get the empty URI, and so does a prefix with no binding.
 */
private String getNamespaceURI(String[] qn){
	if (qn.length <= 1)
		return "";
	
	String namespaceURI = (String)prefixMapping.get(qn[0]);
	if (namespaceURI==null)
		namespaceURI="";
	return namespaceURI;
}

public void startDocument() throws SemanticException{
	if (suppression!=0)
		return;
	try {
		if (contentHandler != null)
			contentHandler.startDocument();
	} catch (SAXException e) {
		throw new SemanticException(e.getMessage());
	}
}

public void endDocument() throws SemanticException{
	if (suppression!=0)
		return;
	try {
		if (contentHandler != null)
			contentHandler.endDocument();
	} catch (SAXException e) {
		throw new SemanticException(e.getMessage());
	}
}

public void startPrefixMapping(String prefix, String uri)
		throws SemanticException {
	if (suppression!=0)
		return;
	
	// Holds the innermost URI per prefix. A redeclaration saves the outer binding, which
	// endPrefixMapping restores.
	Object outer = prefixMapping.put(prefix,uri);
	// Only a redeclaration saves anything. After a first binding, endPrefixMapping finds no saved
	// URI and unbinds the prefix.
	if (outer!=null){
		LinkedList outers=(LinkedList)outerPrefixMapping.get(prefix);
		if (outers==null){
			outers=new LinkedList();
			outerPrefixMapping.put(prefix,outers);
		}
		outers.addFirst(outer);
	}
	try {
		if (contentHandler != null)
			contentHandler.startPrefixMapping(prefix,uri);
	} catch (SAXException e) {
		throw new SemanticException(e.getMessage());
	}
}

public void endPrefixMapping(String prefix)
		throws SemanticException {
	if (suppression!=0)
		return;
	
	LinkedList outers=(LinkedList)outerPrefixMapping.get(prefix);
	// With no saved outer URI, the prefix becomes unbound.
	if (outers!=null && !outers.isEmpty())
		prefixMapping.put(prefix,outers.removeFirst());
	else
		prefixMapping.remove(prefix);
	
	try {
		if (contentHandler != null)
			contentHandler.endPrefixMapping(prefix);
	} catch (SAXException e) {
		throw new SemanticException(e.getMessage());
	}
}

/**
 * Reverse lookup by linear scan. If several prefixes share a URI, the one returned depends on
 * HashMap order, and "" means no prefix is bound to that URI.
 */
public String getPrefix(String namespaceURI){
	for(Iterator it = prefixMapping.keySet().iterator(); it.hasNext();){
		Object key = it.next();
		if (prefixMapping.get(key).equals(namespaceURI))
			return (String)key;
	}
	
	return "";
}
}
