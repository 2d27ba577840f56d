package com.norlator.util.xml;

import com.norlator.util.CacheMap;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.JDOMException;
import org.jdom.contrib.schema.Schema;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMSource;
import org.jdom.transform.XSLTransformException;
import org.jdom.transform.XSLTransformer;
import org.jdom.xpath.XPath;

/**
 * A helper class that eases testing XML documents by means of generation,
 * validation and xpath. For validation, W3C XML schema is supported.<br>
 * <br>
 * Note that although this class has many public methods, it is in fact a 
 * design smell that a single class might take on too many responsibilites.
 * 
 * <p>Refactoring candidates in this kind include xpath functionality, 
 * xsl transformation and XML schema validation.
 */
public class JdomUtil {
	
	/**
	 * Both the document to operate on together with a cached schema for it if
	 * validation was activated.  
	 */
	private Document document;
	/**
	 * Null means validation is off; isValidating reports exactly this.
	 */
	private Schema schema;
	
	/**
	 * Caches for xpath evaluators and xsl transformers.
	 */
	private static final Map xpathExpressions;
	/**
	 * Both caches are static, so every instance shares them.
	 */
	private static final Map xslTransformers;
	
	
	static {
		// The synchronized wrappers make each single get or put atomic, but not a containsKey
		// followed by get or put.
		xpathExpressions = Collections.synchronizedMap(new CacheMap());
		xslTransformers = Collections.synchronizedMap(new CacheMap());
	}
	
	
	/**
	 * Constructor for JdomUtil.
	 */
	public JdomUtil() {
		super();
	}
	
	
	/**
	 * Constructor for validating JdomUtil.
	 * 
	 * @param schema The xml schema document.
	 * @throws ValidationException if a given XML document did not conform to
	 *             the schema
	 * @throws JDOMException if the schema input is not valid XML schema
	 */
	public JdomUtil(Document schema) throws ValidationException, JDOMException {
		this();
		
		setValidating(schema);
	}

	
	/**
	 * Static method to yield a JDOM document from its string representation.
	 * The document will not be validated.
	 * 
	 * @param aDocAsStr The XML document as string.
	 * @return a JDOM document representing the input string.
	 * @throws JDOMException if the string is no valid XML
	 * @throws IOException if the string input source fails
	 */
	public static final Document documentFromString(String aDocAsStr)
			throws JDOMException, IOException {
		return documentFromString(aDocAsStr, false);
	}
	
	
	/**
	 * Static method to yield a JDOM document from its string representation and
	 * optionally validate it.
	 * 
	 * @param aDocAsStr The XML document as string.
	 * @param validate
	 *            Whether to validate the document. Additional XML constraints
	 *            such as IDREFs will only be checked if this is set to true.
	 * @return a JDOM document representing the input string.
	 * @throws JDOMException wrapping any underlying errors (validation,
	 *             parsing, etc)
	 * @throws IOException if the input string or one of the schemas cannot be
	 *             read
	 */
	public static final Document documentFromString(String aDocAsStr, boolean validate)
			throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// This SAX feature turns on DTD validation, not XML Schema validation.
		builder.setFeature("http://xml.org/sax/features/validation", validate);
		configureEntityHandling(builder, validate);
		
		return builder.build(new StringReader(aDocAsStr));
	}
	
	
	/**
	 * Configures the builder not to resolve external entities. DOCTYPE
	 * declarations are still accepted.
	 * 
	 * @param builder The builder to configure.
	 * @param validate Whether the builder validates documents.
	 */
	private static void configureEntityHandling(SAXBuilder builder, boolean validate) {
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (!validate) {
			// Only a non-validating parser may skip the external DTD; a validating one has to read
			// it, so the feature is left alone then.
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
	}
	
	
	/**
	 * Static method to yield a JDOM document from a file. This file
	 * will be read and parsed and is assumed to contain valid XML.
	 * <b>It will not be validated</b>.
	 * 
	 * @param aFile File containing the XML document to construct 
	 * 			    a JDOM document from.
	 * @return a JDOM document representing the file content.
	 * @throws JDOMException wrapping any underlying errors (validation,
	 *             parsing, etc)
	 * @throws IOException if the file does not exist or cannot be parsed
	 */
	public static final Document documentFromFile(File aFile)
		throws JDOMException, IOException {
		return documentFromFile(aFile, false);
	}

	
	/**
	 * Static method to yield a JDOM document from a file and optionally validate
	 * it. This file will be read and parsed and is assumed to 
	 * contain valid XML thus it <b>will not be validated with
	 * <code>validate</code> set to false</b>.
	 * 
	 * @param aFile File containing the XML document to construct 
	 * 			    a JDOM document from.
	 * @param validate Whether to validate the document. If
	 * set to <code>false</code>, no additional constraints will be checked.
	 * @return a JDOM document representing the file content.
	 * @throws JDOMException wrapping any underlying errors (validation,
	 *             parsing, etc)
	 * @throws IOException if the file or one of the schemas cannot be
	 *             read
	 */
	public static final Document documentFromFile(File aFile, boolean validate)
		throws JDOMException, IOException {
		// initialise
		SAXBuilder builder = new SAXBuilder();
		
		// validate!
		builder.setFeature("http://xml.org/sax/features/validation", validate);
		// Applied after the validation flag so the DTD setting matches the chosen mode.
		configureEntityHandling(builder, validate);
		
		return builder.build(aFile);
	}
	
	
	/**
	 * Static method to yield a JDOM document from a stream. This stream
	 * will be read and parsed and is assumed to contain valid XML. <b>It
	 * will not be validated.</b>
	 * 
	 * @param aStream Stream for XML document to construct a JDOM document from.
	 * @return A JDOM document representing the stream content.
	 * @throws JDOMException wrapping any underlying errors (validation,
	 *             parsing, etc)
	 * @throws IOException if the stream cannot be read or parsed
	 */
	public static final Document documentFromStream(InputStream aStream)
		throws JDOMException, IOException {
		SAXBuilder builder = new SAXBuilder();
		// A new SAXBuilder does not validate, so false matches the builder's mode here.
		configureEntityHandling(builder, false);
		
		return builder.build(aStream);
	}
	
	
	/**
	 * Static method to yield a JDOM element from its string representation.
	 * The root element of the contained document will be the return value.
	 * The document will not be validated.
	 * 
	 * @param aDocAsStr The XML document as string.
	 * @return the root JDOM element from the document represented by the input
	 *         string.
	 * @throws JDOMException
	 * @throws IOException
	 */
	public static final Element elementFromString(String aDocAsStr)
			throws JDOMException, IOException {
		// Detaching removes the root from its parsed document. JDOM will not add an element that
		// still has a parent, so the result can now go into another tree.
		return (Element) documentFromString(aDocAsStr).getRootElement().detach();
	}
	
	
	/**
	 * Static method to yield a JDOM element from a file. This file
	 * will be read and parsed and is assumed to contain valid XML.
	 * <b>It will not be validated</b>.
	 * 
	 * The root element of the contained document will be the return value.
	 * 
	 * @param aFile File containing the XML document to construct 
	 * 			    the root JDOM element from.
	 * @return the root JDOM element from the document in the file.
	 * @throws JDOMException wrapping any underlying errors (validation,
	 *             parsing, etc)
	 * @throws IOException if the file does not exist or cannot be parsed
	 */
	public static final Element elementFromFile(File aFile)
		throws JDOMException, IOException {
		return (Element) documentFromFile(aFile).getRootElement().detach();
	}
	
	
	/**
	 * Static method to yield a JDOM element from a stream. This stream
	 * will be read and parsed and is assumed to contain valid XML. <b>It
	 * will not be validated.</b>
	 * 
	 * The root element of the contained document will be the return value.
	 * 
	 * @param aStream Stream for XML document to construct a JDOM document from.
	 * @return the root JDOM element from the document from the input stream.
	 * @throws JDOMException wrapping any underlying errors (validation,
	 *             parsing, etc)
	 * @throws IOException if the stream cannot be read or parsed
	 */
	public static final Element elementFromStream(InputStream aStream)
		throws JDOMException, IOException {
		return (Element) documentFromStream(aStream).getRootElement().detach();
	}
	

	/**
	 * Validates the currently set document (if any) against the schema.
	 * On failure the document is removed.
	 * 
	 * @throws ValidationException
	 *             if the given documents did not conform to the schema
	 * @throws JDOMException
	 *             if the creation/initialisation of the validator failed
	 */
	public final void validate() throws ValidationException, JDOMException {
		// With no document or no schema set this returns without error.
		if(!hasDocument() || !isValidating()) 
			return;
		
		// validate
		List errors = schema.validate(document);
		
		// A null list means the document conformed. Example message: "Validation with XML Schema
		// at <schema URI> failed."
		if(errors != null) {
			StringBuffer msg = new StringBuffer("Validation with XML Schema");
			String schemaLocation = schema.getURI();
			
			if(schemaLocation != null) {
				msg.append(" at ").append(schemaLocation);
			}
			msg.append(" failed.");
			
			// remove document and throw exception
			document = null;
			
			throw new ValidationException(msg.toString(), errors);
		}
	}
	
	
	/**
	 * Activate or de-activate validation. If validation was activated the
	 * current document (if set) will be validated.
	 * 
	 * @see JdomUtil#validate()
	 * 
	 * @param schema The XML schema document.
	 * @throws ValidationException
	 *             if a given XML document did not conform to the schema
	 * @throws JDOMException if the schema parsing detects an error.
	 */
	public JdomUtil setValidating(Document schema) throws ValidationException,
			JDOMException {
		// remove _existing_ validator
		if(schema == null) {
			// Removing the schema keeps the current document and does not re-check it.
			this.schema = null;
			
			return this;
		}
		
		// create new validator
		JDOMSource source = new JDOMSource(schema);
		
		// An IOException is wrapped so callers only deal with the declared JDOMException.
		try {
			// try to parse the XML schema
			this.schema = Schema.parse(source.getInputSource(),
					Schema.W3C_XML_SCHEMA);
		} catch(IOException e) {
			throw new JDOMException("IO subsystem failed.", e);
		}		
		
		// re-/validate
		validate();
		
		return this;
	}
	
	
	/**
	 * @return <tt>true</tt> if currently a schema is set and every document set 
	 * is validated automatically
	 */
	public final boolean isValidating() {
		return schema != null;
	}
	
	
	/**
	 * @return <tt>true</tt> if currently a document is set
	 */
	public final boolean hasDocument() {
		return document != null;
	}

	
	/**
	 * @return Returns the document currently set and/or <code>null</code> if
	 * none has been set.
	 */
	public Document getDocument() {
		return document;
	}
	
	
	/**
	 * Set a new document for this helper. Calls <code>validate()</code>
	 * implicitely if validating.
	 * 
	 * @see JdomUtil#validate()
	 * 
	 * @param aDocument The new document to validate against
	 * @throws ValidationException
	 *             if the given document did not conform to the schema
	 * @throws JDOMException
	 *             if re-initialisation of the JdomUtil instance failed
	 */
	public synchronized JdomUtil setDocument(Document aDocument)
		throws ValidationException, JDOMException {
		// set new document
		document = aDocument;
		
		// The document is assigned before validating because validate() reads the field. On
		// failure it is null again.
		try {
			// validate new document (if required)
			if (isValidating()) {
				validate();
			}

			// succeeded
			return this;
		} catch(ValidationException e) {
			// remove current document
			document = null;
			// re-throw
			throw e;
		}
	}
	
	
	/**
	 * Creates and initialises a new XPath evaluator using the given expression,
	 * or returns a cached one.
	 * 
	 * @param anExpression The xpath expression to use.
	 * @return The XPath expression evaluator.
	 * @throws JDOMException
	 *             if expression compilation fails.
	 */
	private XPath createEvaluator(String anExpression) throws JDOMException {
		XPath evaluator;
		
		// The check and the insert are separate calls. Two threads can both compile the same
		// expression, and the later put replaces the earlier one.
		if (xpathExpressions.containsKey(anExpression)) {
			evaluator = (XPath)xpathExpressions.get(anExpression);
		} else {
			evaluator = XPath.newInstance(anExpression);
			xpathExpressions.put(anExpression, evaluator);
		}
		
		return evaluator;
	}
	
	
	/**
	 * Obtain an XSL transformer for the given stylesheet.
	 * 
	 * @param aStylesheet The stylesheet to use.
	 * @return The XSL transformer already compiled.
	 * @throws JDOMException
	 *             if initialisation fails.
	 * @throws IllegalDataException
	 *             if <code>document</code> is <code>null</code>.
	 */
	private XSLTransformer createXSLTransformer(Document aStylesheet)
		throws JDOMException {
		XSLTransformer transformer;

		// Fails with an unchecked IllegalDataException before any stylesheet is compiled.
		if(!hasDocument()) {
			throw new IllegalDataException("Document not initialised");
		}
		
		// The cache key is the stylesheet Document itself. JDOM documents compare by identity, so
		// an equal but separately parsed stylesheet is compiled again.
		if (xslTransformers.containsKey(aStylesheet)) {
			transformer = (XSLTransformer)xslTransformers.get(aStylesheet);
		} else {
			transformer = new XSLTransformer(aStylesheet);
			
			xslTransformers.put(aStylesheet, transformer);
		}
		
		return transformer;
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document.
	 * 
	 * @param anXPath The xpath expression
	 * @return The string representation of the result for the xpath evaluation
	 * @throws JDOMException
	 *             propagated from underlying xpath routines
	 */
	public synchronized String xpathValue(String anXPath) throws JDOMException {
		return xpathValue(anXPath, null);
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document or element 
	 * within that document.
	 * 
	 * @param anXPath The xpath expression
	 * @param anElement
	 *            Optional element to apply the xpath to if not the document.
	 * @return The string representation of the result for the xpath evaluation
	 * @throws JDOMException
	 *             propagated from underlying xpath routines
	 */
	public synchronized String xpathValue(String anXPath, Element anElement)
			throws JDOMException {
		// A null element selects the whole current document as the evaluation context.
		Object context = (anElement == null)?(Object) document:(Object) anElement;
		
		return createEvaluator(anXPath).valueOf(context);
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document.
	 * 
	 * @param anXPath The xpath expression
	 * @return The object representing the result of the xpath expression
	 * @throws JDOMException
	 *             propagated from underlying xpath routines
	 */
	public synchronized Object xpathNode(String anXPath) throws JDOMException {
		return xpathNode(anXPath, null);
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document or element 
	 * within that document.
	 * 
	 * @param anXPath The xpath expression
	 * @param anElement
	 *            Optional element to apply the xpath to if not the document.
	 * @return The object representing the result of the xpath expression
	 * @throws JDOMException
	 *             propagated from underlying xpath routines
	 */
	public synchronized Object xpathNode(String anXPath, Element anElement)
			throws JDOMException {
		Object context = (anElement == null)?(Object) document:(Object) anElement;
		
		return createEvaluator(anXPath).selectSingleNode(context);
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document.
	 * 
	 * @param anXPath The xpath expression
	 * @return The list representing the results of the xpath expression
	 * @throws JDOMException
	 *             propagated from underlying xpath routines.
	 */
	public synchronized List xpathNodes(String anXPath) throws JDOMException {
		return xpathNodes(anXPath, null);
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document or element 
	 * within that document.
	 * 
	 * @param anXPath The xpath expression
	 * @param anElement
	 *            Optional element to apply the xpath to if not the document.
	 * @return The list representing the results of the xpath expression.
	 * @throws JDOMException
	 *             propagated from underlying xpath routines
	 */
	public synchronized List xpathNodes(String anXPath, Element anElement)
			throws JDOMException {
		Object context = (anElement == null)?(Object) document:(Object) anElement;
		
		return createEvaluator(anXPath).selectNodes(context);
	}
	
	
	/**
	 * Evaluates a given XPATH expression on the current document or element 
	 * within that document. This returns the number of nodes under the
	 * given context <code>anElement</code> matching the given xpath
	 * expression <code>anXPath</code>.
	 * 
	 * 
	 * @param anXPath The xpath expression.
	 * @param anElement
	 *            Optional element to apply the xpath to if not the document.
	 * @return The number of nodes under <code>anElement</code>
	 *             matching <code>anXPath</code>.
	 * @throws JDOMException
	 *             propagated from underlying xpath routines
	 */
	public synchronized int xpathCount(String anXPath, Element anElement)
			throws JDOMException {
		Object context = (anElement == null)?(Object) document:(Object) anElement;
		
		// Counts the selected nodes; for example "//item" over a document with three item elements
		// gives 3.
		return createEvaluator(anXPath).selectNodes(context).size();
	}
	
	
	/**
	 * Transforms the current document using the passed stylesheet.
	 * 
	 * @param aStylesheet The stylesheet to use.
	 * @return The transformed document.
	 * @throws JDOMException
	 *             if stylesheet loading goes wrong.
	 * @throws XSLTransformException
	 *             if transformation goes wrong.
	 * @throws IllegalDataException
	 *             if <code>document</code> is <code>null</code>.
	 */
	public synchronized Document xslt(Document aStylesheet)
			throws XSLTransformException, JDOMException {
		if(!hasDocument()) {
			throw new IllegalDataException("Document not initialised");
		}

		// The current document is passed to the transformer as it stands.
		return createXSLTransformer(aStylesheet).transform(document);
	}
	
	
	/**
	 * Renders the given JDOM document as a pretty printed string.
	 * 
	 * @param aDocument The document to print.
	 * 
	 * @return The <code>document</code> as a string. 
	 */
	public static final String prettyPrint(Document aDocument) {
		// A new outputter is made per call, so no formatting state is shared between calls.
		XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
		
		return output.outputString(aDocument);
	}
	
	
	/**
	 * Renders the given JDOM element as a pretty printed string.
	 * 
	 * @param anElement The element to print.
	 * 
	 * @return The <code>element</code> as a string. 
	 */
	public static final String prettyPrint(Element anElement) {
		XMLOutputter output = new XMLOutputter(Format.getPrettyFormat());
		
		return output.outputString(anElement);
	}
	
	
	/**
	 * Renders the document to be outputted as a string which is possible useful 
	 * for a quick debugging.
	 * 
	 * @return The document in pretty printed format.
	 */
	@Override
	public String toString() {
		return prettyPrint(getDocument());
	}
	
	
	/**
	 * Writes a JDOM <code>Document</code> to a file with the given 
	 * <code>File</code> name. The XML content will be pretty printed
	 * if <code>prettyPrint</code> is set.
	 * @param doc The JDOM <code>Document</code> which is to be written.
	 * @param filename The name of the output file.
	 * @param prettyPrint The switch to choose pretty printing.
	 * @throws IOException In case of any failure during writing it on file.
	 */
	public static void writeDocument2File(Document doc, String filename, boolean prettyPrint)
			throws java.io.IOException {
		// Without pretty printing the outputter's default format is used, keeping whitespace as it
		// is in the tree.
		String outputString = null;
		
		//Pretty print switch
		if (prettyPrint) {
			outputString = JdomUtil.prettyPrint(doc);
		} else {
			XMLOutputter output = new XMLOutputter();
			outputString = output.outputString(doc);
		}
		
		// An existing file with this name is overwritten, not appended to.
		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		
		try {
			out.write(outputString);
		} finally {
			out.close();
		}
	}
}
