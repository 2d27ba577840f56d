package com.norlator.util.xml;

import com.norlator.util.DebugHelper;
import com.norlator.util.StringUtil;
import com.norlator.xml.ContentPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XMLUtil {
    private final static boolean VALIDATING_OFF = false;
    private final static boolean INDENT_OFF = false;
    private final static boolean DEEP_IMPORT = true;

    private final static boolean WRITEDOCTYPE_ON = true;
    private final static boolean WRITEXMLDECLARATION_OFF = false;
    private final static boolean OMIT_XML_DECLARATION_OFF = false;
    private final static boolean INDENT_ON = true;

    public static final String EMPTY_STRING = "";

    /*
     * Cached document builder factories, one per validating value.
     */
    private static DocumentBuilderFactory validatingFactory = null;
    private static DocumentBuilderFactory nonvalidatingFactory = null;

    private static final String S_BUILTIN_EXTENSIONS_URL = "http://xml.apache.org/xalan";
    public static final String S_BUILTIN_EXTENSIONS_UNIVERSAL = "{http://xml.apache.org/xalan}";
    public static final String S_KEY_INDENT_AMOUNT = "{http://xml.apache.org/xalan}indent-amount";

    private XMLUtil() {
    }

    /**
     * Keeps the parsers of the given factory from reading external general
     * and parameter entities. A DOCTYPE is still accepted.
     */
    private static void disableExternalEntities(DocumentBuilderFactory factory)
            throws ParserConfigurationException {
        factory.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities",
                false);
        factory.setXIncludeAware(false);
    }

    /**
     * Transfers a document into an xml-string. <br>
     * Standard settings: <br>
     * validation off <br>
     * indent off <br>
     * 
     * @throws XMLException
     */

    public static String doc2xml(Document doc) throws XMLException {
        return doc2xml(doc, INDENT_OFF);
    }

    /**
     * Transfers a document into an xml-string. <br>
     * Standard settings: <br>
     * validation off <br>
     * 
     * @param indenting
     *            false for no indentations, true to create indentations
     * @throws XMLException
     */

    public static String doc2xml(Document doc, boolean indenting)
            throws XMLException {
        return doc2xml(doc, indenting, false);
    }

    /**
     * Transfers a DOM-tree into an xml-string. <br>
     * Standard settings: <br>
     * validation off <br>
     * 
     * @param indenting
     *            false for no indentations, true to create indentations
     * @param writeXMLDeclaration
     *            true if writing xml-declaration required (<?xml
     *            version="1.0"?>)
     * @throws XMLException
     */

    public static String doc2xml(Document doc, boolean indenting,
            boolean writeXMLDeclaration) throws XMLException {
        return doc2xml(doc, indenting, writeXMLDeclaration, WRITEDOCTYPE_ON);
    }

    /**
     * Transfers a DOM-tree into an xml-string.
     * 
     * @param indenting
     *            false for no indentations, true to create indentations
     * @param writeXMLDeclaration
     *            true if writing xml-declaration required (<?xml
     *            version="1.0"?>)
     * @param writeDocType
     *            true if writing the doctype definition is required (dtd
     *            definition)
     * @throws XMLException
     */

    public static String doc2xml(Document doc, boolean indenting,
            boolean writeXMLDeclaration, boolean writeDocType)
            throws XMLException {
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            OutputFormat format = new OutputFormat(doc);
            format.setIndenting(indenting);
            format.setIndent(2);
            format.setPreserveSpace(!indenting);
            format.setOmitXMLDeclaration(!writeXMLDeclaration);
            format.setOmitDocumentType(!writeDocType);

            XMLSerializer serializer = new XMLSerializer(out, format);
            serializer.serialize(doc);
            return out.toString(format.getEncoding());
        } catch (Throwable e) {
            throw new XMLException(e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Transfers any node, such as an element, into an xml-string.
     * 
     * @param inNode
     *            the node to be transferd
     * @throws XMLException
     */

    public static String doc2xml(Node inNode) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            return doc2xml(inNode, documentBuilder);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (FactoryConfigurationError e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Transfers a node into an xml-string using the given document builder.
     * 
     * @param inNode
     * @param builder
     * @return
     * @throws XMLException
     */
    public static String doc2xml(Node inNode, DocumentBuilder builder)
            throws XMLException {

        try {
            Document doc = builder.newDocument();
            String outString;

            // supported: element, attribute and text nodes
            switch (inNode.getNodeType()) {
            case Node.ELEMENT_NODE:
                Node element = doc.importNode(inNode, DEEP_IMPORT);
                doc.appendChild(element);
                outString = doc2xml(doc, INDENT_OFF);
                break;
            case Node.ATTRIBUTE_NODE:
                doc.createElement("dummy");
                Node newnode2 = doc.importNode(inNode, DEEP_IMPORT);
                Attr attr = (Attr) newnode2;

                outString = attr.getValue();
                break;
            case Node.TEXT_NODE:
                Element e = doc.createElement("dummy");
                Node newnode = doc.importNode(inNode, DEEP_IMPORT);
                e.appendChild(newnode);
                doc.appendChild(e);
                outString = doc2xml(doc, INDENT_OFF);
                // we write away the brackets
                String startstring = "<dummy>";
                String endstring = "</dummy>";
                int st = outString.indexOf(startstring);
                int ed = outString.lastIndexOf(endstring);
                try {
                    if (st >= 0) {
                        outString = outString.substring(st
                                + startstring.length(), ed);
                    } else {
                        outString = inNode.getNodeValue();
                        DebugHelper.output(outString);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    String input = inNode.getNodeValue();
                    DebugHelper.output(new StringBuilder().append("input was: ").append(input)
                            .append("\n").append("st: ").append(st).append("\n")
                            .append("ed: ").append(ed).toString());
                    throw ex;
                }
                break;
            default:
                throw new XMLException("Node type not implemented "
                        + inNode.getNodeType() + " class "
                        + inNode.getClass());
            }
            return outString;

        } catch (FactoryConfigurationError e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Transfers an xml-string into a document. <br>
     * 
     * @param validating
     *            true if string should be validated [used only for <?DOCTYPE>
     *            schemata]
     * 
     * @throws XMLException
     */

    public static Document xml2doc(String xml, boolean validating)
            throws XMLException {

        /*
         * The factories have only to be built once for each validating value.
         */
        DocumentBuilderFactory factory;
        try {
            if (validating) {
                if (validatingFactory == null) {
                    DocumentBuilderFactory newFactory = DocumentBuilderFactory.newInstance();
                    newFactory.setValidating(validating);
                    disableExternalEntities(newFactory);
                    validatingFactory = newFactory;
                }
                factory = validatingFactory;
            } else {
                if (nonvalidatingFactory == null) {
                    DocumentBuilderFactory newFactory = DocumentBuilderFactory.newInstance();
                    newFactory.setValidating(validating);
                    disableExternalEntities(newFactory);
                    nonvalidatingFactory = newFactory;
                }
                factory = nonvalidatingFactory;
            }

            InputSource istr = new InputSource(new StringReader(xml));
            DocumentBuilder builder = factory.newDocumentBuilder();
            // If non-validating building is chosen, dont print
            // error messages.
            if (!validating) {
                builder.setErrorHandler(new ErrorHandler() {

                    @Override
                    public void error(SAXParseException exception)
                            throws SAXException {

                    }

                    @Override
                    public void warning(SAXParseException exception)
                            throws SAXException {

                    }

                    @Override
                    public void fatalError(SAXParseException exception)
                            throws SAXException {

                    }
                });

            }
            Document doc = builder.parse(istr);
            return doc;
        }
        // catch and throw exceptions with line:column information
        catch (SAXParseException e) {
            throw new XMLException(e.getMessage() + "at line '"
                    + e.getLineNumber() + ":" + e.getColumnNumber() + "'", e);

            // catch and throw other exceptions
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Returns Nodename of the Root from the xml-String
     * 
     * @throws XMLException
     */

    public static String root(String xml) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(VALIDATING_OFF);
            disableExternalEntities(factory);

            InputSource istr = new InputSource(new StringReader(xml));
            Document doc = factory.newDocumentBuilder().parse(istr);
            return doc.getDocumentElement().getNodeName();
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Parses an xml file into a document.
     * 
     * @param file
     *            the xml file
     * @param validating
     *            true if file should be validated [used only for <?DOCTYPE>
     *            schemata]
     * 
     * @throws XMLException
     */

    public static Document xml2doc(File file, boolean validating)
            throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(validating);
            disableExternalEntities(factory);

            Document doc = factory.newDocumentBuilder().parse(file);
            return doc;
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Parses an xml file into a document.
     * 
     * @param file
     *            the xml file
     * @param resolver
     *            the EntityResolver used (e.g. for DTD)
     * 
     * @throws XMLException
     */

    public static Document xml2doc(File file, EntityResolver resolver)
            throws XMLException {
        return xml2doc(file, resolver, null);
    }

    /**
     * Parses an xml file into a document. Validation is enabled only if an
     * error handler is given.
     * 
     * @param file
     *            the xml file
     * @param resolver
     *            the EntityResolver used (e.g. for DTD)
     * @param errorHandler
     *            the ErrorHandler used for handling errors
     * 
     * @throws XMLException
     */

    public static Document xml2doc(File file, EntityResolver resolver,
            ErrorHandler errorHandler) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(errorHandler != null);
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(resolver);
            if (errorHandler != null)
                builder.setErrorHandler(errorHandler);
            Document doc = builder.parse(file);
            return doc;
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Transfers an xml-string into a document.
     * 
     * @param xml
     *            the xml string
     * @param resolver
     *            the EntityResolver used (e.g. for DTD)
     * 
     * @throws XMLException
     */

    public static Document xml2doc(String xml, EntityResolver resolver)
            throws XMLException {
        return xml2doc(xml, resolver, null);
    }

    /**
     * Transfers an xml-string into a document.
     * 
     * @param xml
     *            the xml string
     * @param resolver
     *            the EntityResolver used (e.g. for DTD)
     * @param errorHandler
     *            the ErrorHandler used for handling errors
     * 
     * @throws XMLException
     */

    public static Document xml2doc(String xml, EntityResolver resolver,
            ErrorHandler errorHandler) throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(true);
            disableExternalEntities(factory);

            InputSource istr = new InputSource(new StringReader(xml));
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setEntityResolver(resolver);
            if (errorHandler != null)
                builder.setErrorHandler(errorHandler);
            Document doc = builder.parse(istr);
            return doc;
        }
        // catch and throw exceptions with line:column information
        catch (SAXParseException e) {
            throw new XMLException(e.getMessage() + "at line '"
                    + e.getLineNumber() + ":" + e.getColumnNumber() + "'", e);

            // catch and throw other exceptions
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Parses an input stream into a validated document, using the given
     * entity resolver.
     */
    public static Document xml2doc(InputStream is, EntityResolver resolver)
            throws XMLException {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(true);
            disableExternalEntities(factory);
            DocumentBuilder builder;
            Document doc;

            builder = factory.newDocumentBuilder();
            builder.setEntityResolver(resolver);
            doc = builder.parse(is);
            return doc;
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Parses an input stream into a document. <br>
     * 
     * @throws XMLException
     * @param in
     *            the xml input stream
     * @param validating
     *            true if input should be validated [used only for <?DOCTYPE>
     *            schemata]
     * 
     */

    public static Document xml2doc(InputStream in, boolean validating)
            throws XMLException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setValidating(validating);
            disableExternalEntities(factory);
            Document doc = factory.newDocumentBuilder().parse(in);
            return doc;
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Berechnet den xpath zu einen beliebigen Knoten.
     ***/
    public static String xmlPathOf(Node node) {
        if (node == null || node.getNodeType() == Node.DOCUMENT_NODE)
            return "";
        return xmlPathOf(node.getParentNode()) + "/" + node.getNodeName();
    }

    /**
     * xpath-Funktion für XML-Strings. Walks through all nodes of
     * a xml-String. Return values are added to result.
     ***/

    public static String xpath(String xmlText, String xpath) throws XMLException {
        try {
            Document doc = xml2doc(xmlText, false);
            NodeList nodelist = selectNodeList(doc, xpath);

            String result = "";
            for (int i = 0; i < nodelist.getLength(); i++) {
                Node node = nodelist.item(i);
                result += doc2xml(node);
            }
            return result;
        } catch (Exception e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * Returns a NodeList
     * 
     * @param doc
     * @param xpath
     * @return NodeList
     * @throws XMLException
     */
    public static NodeList selectNodeList(Document doc, String xpath)
            throws XMLException {
        XPath xpathimpl = XPathFactory.newInstance().newXPath();
        NodeList nodelist;
        try {
            // e.g. "//XTTSTestsuiteDefinition/VAR"
            nodelist = (NodeList) xpathimpl.evaluate(xpath, doc,
                    XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new XMLException(e);
        }
        return nodelist;
    }

    /**
     * Returns a NodeList
     * 
     * @param doc
     * @param xpath
     * @return NodeList
     * @throws XMLException
     */
    public static NodeList selectNodeList(File doc, String xpath)
            throws XMLException {
        XPath xpathimpl = XPathFactory.newInstance().newXPath();
        InputSource inputSource = new InputSource(doc.toURI().toASCIIString());

        NodeList nodelist;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            factory.setNamespaceAware(true);
            disableExternalEntities(factory);
            Document parsed = factory.newDocumentBuilder().parse(inputSource);
            // e.g. "//XTTSTestsuiteDefinition/VAR"
            nodelist = (NodeList) xpathimpl.evaluate(xpath, parsed,
                    XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            throw new XMLException(e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e);
        } catch (SAXException e) {
            throw new XMLException(e);
        } catch (IOException e) {
            throw new XMLException(e);
        }
        return nodelist;
    }

    /**
     * xpath-Funktion für XML-Strings Walks through all nodes of a xml-String
     ***/

    public static int xpathcount(String xmlText, String xpath)
            throws XMLException {

        try {
            Document doc = xml2doc(xmlText, false);

            NodeList nodelist = selectNodeList(doc, xpath);

            return nodelist.getLength();
        } catch (Exception e) {
            throw new XMLException(e);
        }
    }

    /**
     * Transformation
     * 
     * XML-String --- Transform --> Java-Variable
     * 
     * @param in
     *            XML-String to transform
     * @param xslFilename
     *            stylesheet file name
     * @return string
     * @throws XMLException
     */
    public static String xslt(String in, String xslFilename)
            throws XMLException {
        FileInputStream templateFileInputStream = null;
        try {

            TransformerFactory factory = TransformerFactory.newInstance();
            Templates template;

            templateFileInputStream = new FileInputStream(xslFilename);
            template = factory.newTemplates(new StreamSource(
                    templateFileInputStream));
            Transformer xformer = template.newTransformer();

            DocumentBuilderFactory sourceFactory = DocumentBuilderFactory
                    .newInstance();
            sourceFactory.setNamespaceAware(true);
            disableExternalEntities(sourceFactory);
            Source source = new DOMSource(sourceFactory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(in))));

            DocumentBuilder documentBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();
            Document doc = documentBuilder.newDocument();

            Result result = new DOMResult(doc);

            xformer.transform(source, result);

            return doc2xml(doc);

        } catch (FileNotFoundException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (TransformerConfigurationException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (TransformerException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (SAXException e) {
            throw new XMLException(e.getMessage(), e);
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        } finally {
            if (templateFileInputStream != null) {
                try {
                    templateFileInputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * XPath-Funktion.
     * 
     * 
     * Node returned by selectNodeList() is transformed to a XML-string. This
     * string is returned.
     * 
     * Simple function which selects only a few nodes and does not work very
     * fine.
     * 
     * 
     * @param doc
     *            XML-Document
     * @param xpath
     *            xpath-String
     * @return all node elements transformed to xml-string
     * @throws XMLException
     */

    public static String xpath(Document doc, String xpath) throws XMLException {

        String[] array = xpathAsArray(doc, xpath);

        return StringUtil.join(Arrays.asList(array), "");
    }

    /**
     * XPath-Funktion.
     * 
     * 
     * Each single Node returnd by selectNodeList() is transformed to a
     * XML-String. This String is added to result-array of Strings with the
     * index equal to the SingleNodes index in the NodeList.
     * 
     * Simple function which selects only a few nodes and does not work very
     * fine.
     * 
     * @param doc
     *            XML-Document
     * @param xpath
     *            xpath-String
     * @return an array with xml-string for every node found using xpath
     * @throws XMLException
     */

    public static String[] xpathAsArray(Document doc, String xpath)
            throws XMLException {
        try {
            NodeList nodelist = selectNodeList(doc, xpath);

            String[] result = new String[nodelist.getLength()];
            for (int i = 0; i < nodelist.getLength(); i++) {
                Node node = nodelist.item(i);
                result[i] = doc2xml(node);
            }
            return result;
        } catch (Exception e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    public static String[] xpathAsArray(File doc, String xpath)
            throws XMLException {
        try {
            NodeList nodelist = selectNodeList(doc, xpath);

            String[] result = new String[nodelist.getLength()];
            for (int i = 0; i < nodelist.getLength(); i++) {
                Node node = nodelist.item(i);
                result[i] = doc2xml(node);
            }
            return result;
        } catch (Exception e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /***
     * Change the value of an entry identified by xpath. Only nodes without
     * children are supported.
     ***/
    public static void changevalue(Document doc, String xpath, String value)
            throws XMLException {
        try {
            NodeList nodelist = selectNodeList(doc, xpath);
            if (nodelist.getLength() == 0) {
                return; // no error message if node not found
            }
            Node n = doc.createTextNode(value);

            NodeList nl = nodelist.item(0).getChildNodes();
            if (nl.getLength() == 0) {
                nodelist.item(0).appendChild(n);
            } else {
                throw new XMLException("XMLUtil.changeValue: case where node list is not 0 is not yet implemented");
            }
        } catch (Exception e) {
            throw new XMLException(e.getMessage(), e);
        }
    }

    /**
     * xpath-Funktion für XML-Dokumente (nicht für strings) Walks through all
     * nodes of a xml-document
     ***/
    public static int xpathcount(Document doc, String xpath) throws XMLException {
        try {

            NodeList nodelist = selectNodeList(doc, xpath);
            return nodelist.getLength();
        } catch (Exception e1) {
            throw new XMLException(e1.getMessage(), e1);
        }

    }

    /***
     * Writes the document, indented, to the given file.
     **/
    public static void doc2file(Document doc, String filename)
            throws XMLException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            String xmlString = doc2xml(doc, INDENT_ON);
            out.write(xmlString.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new XMLException(e.getMessage(), e);
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Converts a given XML document into an XML string, which is nicely
     * formatted.
     * 
     * The encoding is UTF-8. Indentation for the output is enabled. The
     * indentation amount is set to two. The XML declaration is written.
     * 
     * This method uses the XMLUtil.doc2prettyPrintedXMLString method with the
     * mentioned default values.
     * 
     * @param inputDoc
     *            The document to transform.
     * @return A XML-string containing the XML document, formated nicely
     *         {@link #doc2prettyPrintedXMLString(Document, String, boolean, int, boolean)}
     * 
     * 
     * @throws XMLException
     *             {@link #doc2prettyPrintedXMLString(Document, String, boolean, int, boolean)}
     * 
     */
    public static String doc2prettyPrintedXMLString(Document inputDoc)
            throws XMLException {
        return doc2prettyPrintedXMLString(inputDoc, "UTF-8", true, 2, false);
    }

    /**
     * Converts a given XML document into an XML string, which is nicely
     * formatted, using Transformer.transform().
     * 
     * @param doc
     *            The document to transform.
     * @param encoding
     *            The encoding to use.
     * @param indent
     *            If <code>true</code>, produce indented output.
     * @param indentAmount
     *            The number of spaces to indent, if indenting.
     * @param omitXmlDeclaration
     *            If set to <code>true</code>, the XML declaration may be
     *            omitted.
     * @return A XML-string containing the XML document, formated nicely
     * @throws XMLException
     *             Thrown if the transformer could not be created, if the
     *             tranformation failed or if an unsupported encoding was used.
     */
    public static String doc2prettyPrintedXMLString(Document doc,
            String encoding, boolean indent, int indentAmount,
            boolean omitXmlDeclaration) throws XMLException {
        try {
            // set document as source
            Source source = new DOMSource(doc);

            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            Result result = new StreamResult(buf);

            // Create an identity transformer.
            Transformer xformer = TransformerFactory.newInstance()
                    .newTransformer();

            // set transformer parameter
            xformer.setOutputProperty("encoding", encoding);
            xformer.setOutputProperty("indent", indent ? "yes" : "no");
            xformer.setOutputProperty("omit-xml-declaration",
                    omitXmlDeclaration ? "yes" : "no");
            // Xalan-specific key for the indentation amount
            xformer.setOutputProperty("{" + S_BUILTIN_EXTENSIONS_URL
                    + "}indent-amount",
                    Integer.toString(Math.max(0, indentAmount)));

            // Transform the source and write the result to the buffer.
            xformer.transform(source, result);

            // return byte array as string
            return new String(buf.toByteArray(), encoding);
        } catch (TransformerConfigurationException e) {
            throw new XMLException(e);
        } catch (TransformerException e) {
            throw new XMLException(e);
        } catch (UnsupportedEncodingException e) {
            throw new XMLException(e);
        }

    }

    /**
     * finds just the elements, no text no comment no other sht
     */
    public static Vector<Node> getElements(final Element a_Parent) {
        return getNodes(a_Parent, Node.ELEMENT_NODE);
    }

    /**
     * finds just the text nodes, nothing else
     */
    public static Vector<Node> getTextNodes(final Element a_Parent) {
        return getNodes(a_Parent, Node.TEXT_NODE);
    }

    /**
     * finds just the CData, nothing else
     */
    public static Vector<Node> getCDATANodes(final Element a_Parent) {
        return getNodes(a_Parent, Node.CDATA_SECTION_NODE);
    }

    /**
     * generic node finder ...
     *
     * Note: Trimming (of something) is not done. If you need this, you have to
     * do it
     **/
    public static Vector<Node> getNodes(final Element a_Parent,
            final short a_nodeType) {
        if (a_Parent == null)
            return null;

        final NodeList childNodesList = a_Parent.getChildNodes();

        // Collect the child nodes of the given type
        final Vector<Node> result = new Vector<Node>();
        for (int i = 0; i < childNodesList.getLength(); i++) {
            if (childNodesList.item(i).getNodeType() == a_nodeType) {
                // add to vector
                result.add(childNodesList.item(i));
            }
        }
        return result;
    }

    /**
     * Get the first element node of a given parent node
     *
     * @param a_Parent
     *            the parent node
     * @return first Element node or null
     */
    public static Element getFirstElement(final Node a_Parent) {
        return (Element) getFirstNode(a_Parent, Node.ELEMENT_NODE);
    }

    /**
     * Get the first node of given type of a given parent node
     *
     * @param a_Parent
     *            the parent node
     * @param a_nodeType
     *            the node type to look for
     * @return first node of given type or null
     */
    public static Node getFirstNode(final Node a_Parent, final short a_nodeType) {
        if (a_Parent == null) {
            return null;
        }
        final NodeList list = a_Parent.getChildNodes();
        if (list == null) {
            return null;
        }
        Node item;
        for (int i = 0; i < list.getLength(); i++) {
            item = list.item(i);
            if (item.getNodeType() == a_nodeType) {
                return item;
            }
        }
        return null;
    }

    /**
     * Get a Childnode of a Node specified by name.
     * 
     * @param node
     *            the parent node
     * @param name
     *            the name of a child node
     * @return the node or null
     */
    public static Node getChildNode(Node node, String name) {
        if (node == null) {
            return null;
        }
        if ((node.getNodeType() == Node.CDATA_SECTION_NODE)
                || (node.getNodeType() == Node.COMMENT_NODE)) {
            return null;
        }
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node currentChild = nodes.item(i);
            String currentName = currentChild.getNodeName();
            if (currentName.equals(name)) {
                // found a matching node
                return currentChild;
            }
        }
        return null;
    }

    /**
     * what this function does best: search the node by name below a parent node
     * inside the node: search node of type 3, and return it's value, an empty
     * string otherwise...
     *
     * Looks only for text nodes. No, no cdata here.
     **/
    public static String getChildNodeValue(Node a_Parent, String a_Name) {
        return getChildNodeValue(a_Parent, a_Name, Node.TEXT_NODE);
    }

    /**
     * Searches the child nodes of the given name for a child of the given
     * type and returns its trimmed value.
     *
     *
     * @param a_Parent
     *            parent node
     * @param a_Name
     *            name of the node
     * @param a_nodeType
     *            the node type of the value node
     * @return String with searched value or an empty string if nothing found
     */
    public static String getChildNodeValue(Node a_Parent, String a_Name,
            int a_nodeType) {
        if (a_Parent == null)
            return EMPTY_STRING;
        NodeList childNodesList = a_Parent.getChildNodes();

        for (int i = 0; i < childNodesList.getLength(); i++) {
            final Node currentChild = childNodesList.item(i);
            final String currentName = currentChild.getNodeName();
            if (currentName.equals(a_Name)) {
                // sind kindsknoten, prüfe kindsknoten auf entsprechenden type
                // und returne den value
                final NodeList valueChildren = currentChild.getChildNodes();
                for (int j = 0; j < valueChildren.getLength(); j++) {
                    final Node currentValueNode = valueChildren.item(j);
                    if (currentValueNode.getNodeType() == a_nodeType) {
                        final String nodeVal = currentValueNode.getNodeValue();
                        return nodeVal != null ? nodeVal.trim() : EMPTY_STRING;
                    }
                }
            }
        }
        // no matching value node found
        return EMPTY_STRING;
    }

    public static String getAttributeValue(Node a_Parent, String a_attrName) {
        if (a_Parent == null || a_Parent.getNodeType() != Node.ELEMENT_NODE) {
            return EMPTY_STRING;
        }
        NamedNodeMap attrs = a_Parent.getAttributes();
        Node attrNode = attrs.getNamedItem(a_attrName);
        if (attrNode == null) {
            return EMPTY_STRING;
        }
        return attrNode.getNodeValue();
    }

    /**
     * Does node node have child with name childName?
     * 
     * @param node
     *            node with possible child nodes
     * @param childName
     *            name of the looked for child node
     * @return true if child exists
     */

    public static boolean nodeHasChildNode(Node node, String childName) {
        NodeList children = node.getChildNodes();
        if (children.getLength() == 0) {
            return false;
        }
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeName().equals(childName)) {
                return true;
            }
        }
        return false;
    }

    public static String surroundStringWithCDATA(String string) {
        final String xml_cdata_open = "<![CDATA[";
        final String xml_cdata_close = "]]>";
        return String
                .format("%s%s%s", xml_cdata_open, string, xml_cdata_close);
    }

    /**
     * Quotes a string buffer, so it can be used as PCDATA.
     */
    public final static String quoteAsPCDATA(final StringBuffer toBeQuoted) {
        return quoteAsPCDATA(toBeQuoted.toString());
    }

    /**
     * Quotes a string, so it can be used as PCDATA BUT it should NOT be an
     * identifier!
     */
    public final static String quoteAsPCDATA(final String toBeQuoted) {
        return quoteAsPCDATA(toBeQuoted.toCharArray());
    }

    /**
     * Quotes a char array, so it can be used as PCDATA BUT it should NOT be an
     * identifier!
     */
    public final static String quoteAsPCDATA(final char[] toBeQuoted) {
        return ContentPrinter.toPCData(toBeQuoted, 0, toBeQuoted.length);
    }

    /**
     * Filters characters which are not allowed by the xml 1.0 specs and
     * quotes ISO-Control-Chars, returning a String with wellformed PCDATA.
     *
     * @param ch
     *            Input which might contain illegal characters
     * @return filtered string with valid PCDATA
     */
    public final static String toValidXMLPCDATA(final String ch) {
        return toValidXMLPCDATA(ch.toCharArray());
    }

    /**
     * @see #toValidXMLPCDATA(String)
     * @param toBeQuoted
     * @return
     */
    public final static String toValidXMLPCDATA(final char[] toBeQuoted) {
        return ContentPrinter.toPCDataQuoteIsoControl(toBeQuoted, 0,
                toBeQuoted.length);
    }

    /**
     * Filters characters which are not allowed by the xml 1.0 specs and puts
     * the char-array into CDATA. Does almost the same as toValidXMLPCDATA,
     * Additionally, the ISO-Control-ANSI-Escape is added.
     * 
     * @param ch
     * @return XML-String with chars in CDATA
     * @see #toValidXMLPCDATA(String)
     */
    public final static String toValidXMLCDATA(final String ch) {
        return toValidXMLCDATA(ch.toCharArray());
    }

    /**
     * Filters characters which are not allowed by the xml 1.0 specs and puts
     * the char-array into CDATA. Additionally, the ISO-Control-ANSI-Escape is
     * added.
     * 
     * @param toBeQuoted
     *            Input array which might contain illegal characters
     * @return XML-String with chars in CDATA
     */
    public final static String toValidXMLCDATA(final char[] toBeQuoted) {
        return ContentPrinter.toCDataQuoteIsoControl(toBeQuoted, 0,
                toBeQuoted.length);
    }

    /**
     * Resolves ISO-Control Char-Escape-Sequences to it's representation.
     * 
     * @param ch
     *            code string with iso/quote escape sequences
     * @return Unquoted string
     */
    public final static String unquoteIsoControl(final String ch) {
        return unquoteIsoControl(ch.toCharArray());
    }

    /**
     * @see #unquoteIsoControl(String)
     * @param toBeQuoted
     * @return
     */
    public final static String unquoteIsoControl(final char[] toBeQuoted) {
        return ContentPrinter.unquoteIsoControl(toBeQuoted, 0,
                toBeQuoted.length);
    }

    /**
     * Extracts a string list from an XML document which has a similar structure
     * as follows:
     * 
     * <pre>
     * [Prolog and Comments]
     * &lt;listRoot&gt;
     *     &lt;listEntry&gt;some value1&lt;/listEntry&gt;
     *     &lt;listEntry&gt;some value2&lt;/listEntry&gt;
     * &lt;/listRoot&gt;
     * </pre>
     *
     * @param document
     *            Document to parse
     * @param listRootName
     *            Name of the XML element which reference the list
     * @param listEntryName
     *            Name of the XML element which to return as entry of the list.
     * @return List of strings found in the above mentioned path. Return empty
     *         list if listRootName was not found.
     */
    public static List<String> extractList(Document document,
            String listRootName, String listEntryName) {
        List<String> result = new ArrayList<String>();
        NodeList pluginPathList = document.getElementsByTagName(listRootName);
        if (pluginPathList.getLength() > 0) {
            Node pluginPath = pluginPathList.item(0);
            NodeList pluginPathChildList = pluginPath.getChildNodes();
            for (int i = 0; i < pluginPathChildList.getLength(); i++) {
                Node pluginPathChild = pluginPathChildList.item(i);
                if (pluginPathChild.getNodeType() == Node.ELEMENT_NODE
                        && pluginPathChild.getNodeName().equals(
                        listEntryName)) {
                    result.add(pluginPathChild.getTextContent().trim());
                }
            }
        }
        return result;

    }

}
