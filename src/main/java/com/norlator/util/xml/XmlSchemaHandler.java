package com.norlator.util.xml;

import com.norlator.util.ApplicationHome;
import com.norlator.util.Util;
import com.norlator.util.logging.DefaultMessageHandler;
import com.norlator.util.logging.LogMessage;
import com.norlator.util.logging.MessageHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

/*
 * The XmlSchemaHandler works internally with a DOM representation. For this purpose it uses the DOMParser of the Xerces library.
 * 
 * Internally, the tree is represented as org.w3c.dom.Document.
 */
public class XmlSchemaHandler implements Serializable {

	/**
	 * Also the fallback when a requested encoding is not supported.
	 */
	private static final String DEFAULT_FILE_ENCODING = "UTF-8"; //$NON-NLS-1$

	private MessageHandler messageHandler = new DefaultMessageHandler();

	/**
	 * Collects parser diagnostics twice: as text in the shared _theErrorText, and per DOM node in
	 * errorNodes.
	 */
	class Errors implements ErrorHandler {
		Hashtable errorNodes = new Hashtable();

		public Object getError(Node node) {
			return errorNodes.get(node);
		}

		public Hashtable getErrorNodes() {
			return errorNodes;
		}

		public void clearErrors() {
			errorNodes.clear();
		}

		// ErrorHandler methods
		public void error(SAXParseException ex) {
			store(ex, "[Error]"); //$NON-NLS-1$
		}

		public void fatalError(SAXParseException ex) throws SAXException {
			store(ex, "[Fatal Error]"); //$NON-NLS-1$
		}

		public void warning(SAXParseException ex) {
			store(ex, "[Warning]"); //$NON-NLS-1$
		}

		/**
		 * Adds lines like "[Error] at line number, 12: msg". If the current node cannot be
		 * determined, only the text is kept; several messages for one node are concatenated.
		 */
		void store(SAXParseException ex, String type) {
			String errorString = type + " at line number, " //$NON-NLS-1$
					+ ex.getLineNumber() + ": " + ex.getMessage() //$NON-NLS-1$
					+ "\n"; //$NON-NLS-1$
			_theErrorText.write(errorString);
			Node currentNode = null;
			try {
				// Xerces property giving the element being built when the problem was reported.
				currentNode = (Node) _parser.getProperty("http://apache.org/xml/properties/dom/current-element-node"); //$NON-NLS-1$
			} catch (SAXException e) {
				messageHandler.report(new LogMessage.Failure(
								"Error occured while trying to get Node property")); //$NON-NLS-1$
				return;
			}
			if (currentNode == null)
				return;
			String previous = (String) errorNodes.get(currentNode);
			if (previous != null)
				errorNodes.put(currentNode, previous + errorString);
			else
				errorNodes.put(currentNode, errorString);
		}
	}

	/**
	 * Supplies DTDs and XSDs from bundled resources under XML_RESOURCE_LOCATION rather than from
	 * the location in the document.
	 */
	class Resolver implements EntityResolver {

		public InputSource resolveEntity(String publicId, String systemId)
				throws UnsupportedVersionException,
						UnsupportedDefinitionException {

			// When an XSD is configured, any DTD reference aborts parsing; the exception is an
			// IOException and propagates out of load.
			if ((systemId != null) && systemId.endsWith(".dtd")
					&& (_xsdFileName != null)) {
				// A DTD is encountered, though we are searching for an XSD
				throw new UnsupportedDefinitionException("mlf.xsd",
						"mlf.dtd"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if (_dtdSelected) {

				if ((systemId != null) && systemId.endsWith(_dtdFileName)) {

					if (publicId == null) {
						messageHandler.report(new LogMessage.Warning("No Public Identifier present in the XML file")); //$NON-NLS-1$
						return null;
					}
					// Both identifiers are split into elements; elements 2, 4 and 6 are compared
					// below.
					Vector publicIdentifier = Util
							.parsePublicIdentifier(publicId);
					Vector publicIdReference = Util
							.parsePublicIdentifier(_xmlIdentification);
					// The element count must equal the reference's, otherwise the entity is left
					// to the parser.
					if ((publicIdentifier == null)
							|| (publicIdentifier.size() != publicIdReference
									.size())) {
						messageHandler
								.report(new LogMessage.Warning(
										MessageFormat
												.format(
														"Public Identifier not well formed. Must have form like {0} but has {1}.", _xmlIdentification, publicId))); //$NON-NLS-1$

						return null;
					}

					// Element 2 must match the reference or be "FOKUS".
					if (!publicIdentifier.elementAt(2).equals(
							publicIdReference.elementAt(2))
							&& !publicIdentifier.elementAt(2).equals("FOKUS")) { //$NON-NLS-1$

						// not an XML File that we can handle!
						messageHandler.report(new LogMessage.Warning(
								MessageFormat
										.format(
												"Not an {0} XML File", _xmlIdentification))); //$NON-NLS-1$
						return null;

					} else if (!publicIdentifier.elementAt(4).equals(
							publicIdReference.elementAt(4))) {

						// not an XML File that we can handle!
						messageHandler.report(new LogMessage.Warning(
								MessageFormat
										.format(
												"Not an {0} XML File", _xmlIdentification))); //$NON-NLS-1$
						return null;
					} else {
						// Element 6 is read as the version; a non-numeric value throws
						// NumberFormatException out of the resolver.
						double fileVersion = Double
								.parseDouble((String) publicIdentifier
										.elementAt(6));
						double supportedVersion = Double
								.parseDouble((String) publicIdReference
										.elementAt(6));
						// Compared numerically, so "1.0" and "1" match.
						if (supportedVersion != fileVersion) {
							// the version of the file is not supported!
							throw new UnsupportedVersionException(
									supportedVersion, fileVersion);

						} else {

							URL url = null;
							// Resource name is the DTD name plus "_" and the file's version, e.g.
							// "x.dtd_1.0".
							url = Util
									.fetchResource(
											_dtdFileName
													+ "_" + (String) publicIdentifier.elementAt(6), XML_RESOURCE_LOCATION, getClass()); //$NON-NLS-1$
							try {
								InputSource is = new InputSource(url
										.openStream());
								return is;
							} catch (IOException ioe) {
								String fullpath = url.getFile();
								messageHandler
										.report(new LogMessage.Error(
												MessageFormat
														.format(
																"IO Problem while handling {0}: {1} I/O Problem ", fullpath, ioe.getMessage()))); //$NON-NLS-1$
								return null;
							}
						}
					}
				}

			} else if ((systemId != null)
					&& (systemId.indexOf(_xsdFileName) != -1)) {

				URL url = null;
				String versionedXsdFileName = _xsdFileName;
				try {
					url = new URL(systemId);
					File file = new File(url.getFile());
					versionedXsdFileName = file.getName();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				url = Util.fetchResource(versionedXsdFileName,
						XML_RESOURCE_LOCATION);
				try {
					InputSource is = new InputSource(url.openStream());
					return is;
				} catch (IOException ioe) {
					String fullpath = url.getFile();
					messageHandler
							.report(new LogMessage.Error(
									MessageFormat
											.format(
													"IO Problem while handling {0}: {1} I/O Problem ", fullpath, ioe.getMessage()))); //$NON-NLS-1$
					return null;
				}

			}

			// Null makes the parser resolve the entity itself from its system id.
			return null;
		}
	}

	/**
	 * Thrown whenever the version of the file is not supported
	 */
	public class UnsupportedVersionException extends IOException {
		public UnsupportedVersionException(double supportedVersion, double fileVersion) {
			super("DTD supports version " + supportedVersion + " File has version " + fileVersion); //$NON-NLS-1$ //$NON-NLS-2$
			supportedVers = supportedVersion;
			fileVers = fileVersion;
		}

		public double getFileVersion() {
			return fileVers;
		}

		public double getSupportedVersion() {
			return supportedVers;
		}

		private double supportedVers;

		private double fileVers;
	}

	/**
	 * Thrown whenever a not supported definition is encountered, e.g. the
	 * system tries to load a XML file, but the corresponding XSD is missing
	 */
	public class UnsupportedDefinitionException extends IOException {
		public UnsupportedDefinitionException(String supportedDefinition,
				String fileDefinition) {
			super("DTD supports version " + supportedDefinition + " File has version " + fileDefinition); //$NON-NLS-1$ //$NON-NLS-2$
			supportedDef = supportedDefinition;
			fileDef = fileDefinition;
		}

		public String getFileDefinition() {
			return fileDef;
		}

		public String getSupportedDefinition() {
			return supportedDef;
		}

		private String supportedDef;

		private String fileDef;
	}

	public void setXmlIdentification(String xmlIdent) {
		_xmlIdentification = xmlIdent;
	}

	public String getXmlIdentification() {
		return _xmlIdentification;
	}

	/**
	 * Leaves _parser null; load creates one in that case.
	 */
	private XmlSchemaHandler() {

	}

	/**
	 * Creates an XmlSchemaHandler supporting the given XSD.
	 */
	public XmlSchemaHandler(String xsdFilename) {
		// Features are set in sequence; the first unrecognized or unsupported one stops the
		// remaining ones. load applies them again, but with ignorable whitespace kept.
		_xsdSelected = true;
		_xsdFileName = xsdFilename;
		_parser = new DOMParser();

		try {
			_parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", //$NON-NLS-1$
					false);
			// Parsing continues after fatal errors so that all problems are collected.
			_parser.setFeature(
					"http://apache.org/xml/features/continue-after-fatal-error", //$NON-NLS-1$
					true);
			_parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", //$NON-NLS-1$
					true);
			_parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", //$NON-NLS-1$
					false);
			_parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			_parser.setFeature(
					"http://apache.org/xml/features/validation/dynamic", true); //$NON-NLS-1$
			_parser
					.setFeature(
							"http://apache.org/xml/features/validation/warn-on-duplicate-attdef", true); //$NON-NLS-1$
			_parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			_parser.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
			_parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true); //$NON-NLS-1$
			// External general and parameter entities are not loaded.
			_parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		} catch (SAXNotRecognizedException srx) {
			srx.printStackTrace();
		} catch (SAXNotSupportedException sre) {
			sre.printStackTrace();
		}
		// Replaced by fresh instances at the end of every failed load.
		Resolver resolver = new Resolver();
		_parser.setEntityResolver(resolver);

		Errors errors = new Errors();
		_parser.setErrorHandler(errors);
	}

	/**
	 * The document of the most recent parse.
	 */
	public Document getTree() {
		return _parser.getDocument();
	}

	public void setUrl(URL url) {
		_savedUrl = url;
	}

	public URL getUrl() {
		return _savedUrl;
	}

	/**
	 * Erases the content of the current XML representation, thereby returning
	 * the Document object.
	 */
	public Document clear() {
		// Requires a document from generate(); the same object is kept and emptied.
		while (_doc.hasChildNodes()) {
			_doc.removeChild(_doc.getFirstChild());
		}
		return _doc;
	}

	/**
	 * Creates a new, empty document.
	 */
	public Document generate() {
		_doc = new DocumentImpl();
		return _doc;
	}

	/**
	 * Loads and parses the given file.
	 * 
	 * @param url
	 *            the URL of the file to be loaded
	 * @return the parsed DOM document
	 */
	public Document load(URL url) throws UnsupportedVersionException,
			UnsupportedDefinitionException {

		// Stored even if loading fails, so save(node) later writes to this URL.
		_savedUrl = url;

		if (_parser == null) {
			System.out.println("a new DOM parser is built"); //$NON-NLS-1$
			_parser = new DOMParser();
		}

		// reset the parser to load a new XML file

		try {
			_parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", //$NON-NLS-1$
					false);
			_parser.setFeature(
					"http://apache.org/xml/features/continue-after-fatal-error", //$NON-NLS-1$
					true);
			_parser.setFeature("http://apache.org/xml/features/dom/create-entity-ref-nodes", //$NON-NLS-1$
					true);
			_parser.setFeature("http://apache.org/xml/features/dom/include-ignorable-whitespace", //$NON-NLS-1$
					true);
			_parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			_parser.setFeature(
					"http://apache.org/xml/features/validation/dynamic", true); //$NON-NLS-1$
			_parser
					.setFeature(
							"http://apache.org/xml/features/validation/warn-on-duplicate-attdef", true); //$NON-NLS-1$
			_parser.setFeature("http://xml.org/sax/features/validation", true); //$NON-NLS-1$
			_parser.setFeature("http://apache.org/xml/features/validation/schema", true); //$NON-NLS-1$
			_parser.setFeature("http://apache.org/xml/features/validation/schema-full-checking", true); //$NON-NLS-1$

			_parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$

			// Maps the value schema namespace to value.xsd_1.0 inside TTthreeRuntime.jar in the
			// base directory; the property takes "namespace location" pairs.
			String importLocation = "jar:file:" + ApplicationHome.getBaseDir(this.getClass()) + "/TTthreeRuntime.jar!" + XML_RESOURCE_LOCATION + "value.xsd_1.0";
			_parser.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", "http://www.norlator.com/xsd/value " + importLocation);
		} catch (SAXNotRecognizedException srx) {
			srx.printStackTrace();
		} catch (SAXNotSupportedException sre) {
			sre.printStackTrace();
		}

		try {
			// Only the first line is inspected before parsing.
			String file = url.getFile();
			InputStream is = url.openStream();
			// File is empty
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String str;
			try {
				str = br.readLine();
			} finally {
				br.close();
			}
			if (str == null) {
				// Creates the file, or truncates it, at that path.
				new FileWriter(file).close();
				
				messageHandler.report(new LogMessage.Warning(
						file + "\nThis is an empty file. " //$NON-NLS-1$
								+ "\nAbort Loading.")); //$NON-NLS-1$
			}
			// An empty file also lands here and gets this warning too. The first line must start
			// with a comment or with "<?xml version=\"1.0\"" exactly; single quotes or a leading
			// blank line are rejected.
			if (str == null
					|| (!str.startsWith("<!--") && !str.startsWith("<?xml version=\"1.0\""))) { //$NON-NLS-1$ //$NON-NLS-2$
				messageHandler.report(new LogMessage.Warning(
						"This is a corrupted file. " //$NON-NLS-1$
								+ "\nAbort Loading.")); //$NON-NLS-1$
			} else {
				br.close();

				// Reopened so the parser reads from the start, including the line already
				// consumed.
				InputSource source = new InputSource(url.openStream());

				_theErrorText = new StringWriter();
				_parser.parse(source);

				// Success only when no message was tied to a node; messages without a node do not
				// block the result.
				if (((Errors) _parser.getErrorHandler()).getErrorNodes()
						.isEmpty()) {
					return _parser.getDocument();
				} else {
					messageHandler.report(new LogMessage.Warning(MessageFormat.format
							("Warnings while importing {0}: {1}", file, _theErrorText.toString()))); //$NON-NLS-1$
					// The text buffer is static and shared by all instances; it is reset before
					// each parse and here.
					_theErrorText = new StringWriter();
				}
			}
		} catch (SAXParseException spe) { // XML-Error
			String file = url.getFile();
			messageHandler.report(new LogMessage.Error(
							"An error occurred in the XML File " + file + "at line number " //$NON-NLS-1$ //$NON-NLS-2$
									+ spe.getLineNumber()
									+ "Reason: " + spe.getMessage() + "\n")); //$NON-NLS-1$ //$NON-NLS-2$

		} catch (SAXException se) {
			String file = url.getFile();
			messageHandler.report(new LogMessage.Error(MessageFormat.format(
									"An error occurred while parsing the XML File {0} Reason: {1}", //$NON-NLS-1$
									file, se.getMessage())));
		} catch (UnsupportedVersionException uve) {
			throw uve;
		} catch (UnsupportedDefinitionException ude) {
			throw ude;
		} catch (IOException ioe) { // I/O-Error
			String fullpath = url.getFile();
			messageHandler
					.report(new LogMessage.Error(
							MessageFormat
									.format(
											"IO Problem while handling {0}: {1} I/O Problem ", fullpath, ioe.getMessage()))); //$NON-NLS-1$

		}

		// Fresh handlers discard the errorNodes of the failed attempt.
		Resolver resolver = new Resolver();
		_parser.setEntityResolver(resolver);

		Errors errors = new Errors();
		_parser.setErrorHandler(errors);

		// Every failure returns null; details reach callers only through the message handler.
		return null;
	}

	/**
	 * Does nothing here.
	 * 
	 * @param tree
	 *            the tree in DOM representation to be registered
	 * @param insertionPoint
	 *            a reference DOM object to insert the tree
	 */
	public void putTree(Node tree, Node insertionPoint) {
	}

	/**
	 * 
	 * @param node
	 * @return true - file was saved; returns false when no file was
	 *         saved!!!!
	 */
	public boolean save(Document node) {
		return save(node, null);
	}

	/**
	 * Method to store the 'in memory' representation to a file.
	 * 
	 * @param node
	 * @param url
	 * @return true if the save was successful. Will return false if no
	 *         <code>url</code> is given or known, or if the file cannot be
	 *         written.
	 */
	public boolean save(Document node, URL url) {
		return save(node, url, DEFAULT_FILE_ENCODING, false);
	}

	public boolean save(Document node, URL url, boolean prettyprint) {
		return save(node, url, DEFAULT_FILE_ENCODING, prettyprint);		
	}

	/**
	 * Method to store the 'in memory' representation to a file.
	 * 
	 * @param node
	 * @param url
	 * @param encoding
	 * @return true if the save was successful. Will return false if no
	 *         <code>url</code> is given or known, or if the file cannot be
	 *         written.
	 */
	public boolean save(Document node, URL url, String encoding, boolean prettyprint) {

		try {

			// Falls back to the URL from load or setUrl.
			if (url == null)
				url = _savedUrl;

			if (url == null)
				return false;

			// Charset.isSupported throws for a null or illegal encoding name, which is not caught
			// here.
			if (!Charset.isSupported(encoding)) {
				encoding = DEFAULT_FILE_ENCODING;
			}
			
			String fullpath = url.getFile();

			OutputFormat format = new OutputFormat(node);

			format.setEncoding(encoding);
			if (prettyprint) {
				format.setIndenting(true); // make the file readable
				format.setIndent(2);
				format.setLineWidth(80);
				format.setPreserveSpace(false);
			} else {
				format.setIndenting(false);
				format.setPreserveSpace(true);
			}
			// A doctype is written only in DTD mode.
			if (_dtdSelected)
				format.setDoctype(_xmlIdentification, _dtdFileName);

			// Serialized into memory first, then written once with the chosen encoding so the
			// bytes match the declared encoding.
			StringWriter stringOut = new StringWriter(); // Writer will
			// be a String
			// Serialize DOM
			XMLSerializer serial = new XMLSerializer(stringOut, format);

			Node n = node.getDocumentElement();

			// Without a root element, the target file is truncated to empty and the save counts as
			// successful.
			if (n == null) {   // File empty -> nothing to save
				new FileWriter(fullpath).close();
				return true;
			}

			DOMSerializer ser = serial.asDOMSerializer();
			// Only the document element is serialized; nodes outside it are not written.
			ser.serialize(node.getDocumentElement());

			// now write the string with the given encoding into the output file

			OutputStreamWriter writerWithEnc = new OutputStreamWriter(
					new FileOutputStream(fullpath), encoding);

			try {
				writerWithEnc.write(stringOut.toString());
			} finally {
				writerWithEnc.close();
			}

			return true;
		} catch (IOException ex) {
			String fullpath = url.getFile();
			messageHandler
					.report(new LogMessage.Error(
							MessageFormat
									.format(
											"IO Problem while handling {0}: {1} I/O Problem ", fullpath, ex.getMessage()))); //$NON-NLS-1$
		}
		return false;
	}

	/**
	 * Validates the tree's nodes. Not implemented; reports an error and
	 * returns false.
	 * 
	 */
	public boolean validateTree() {

		messageHandler
				.report(new LogMessage.Error(
						"validateTree()-method not yet implemented.")); //$NON-NLS-1$
		return false;
	}

	/**
	 * Validates the node's attributes and its children nodes; returns false
	 * here.
	 */
	public boolean validateTree(Node node) {
		return false;
	}

	/**
	 * This Method is called after no errors could be detected in validateTree.
	 * It must be overwritten in the derived validation classes so that more
	 * complex validation might be performed finally.
	 */
	protected boolean _postvalidateTree(Node tree) {
		return false;
	}

	/**
	 * Validates a name against the DTD-rules; returns false here.
	 */
	protected boolean _validateName(String text) {
		return false;
	}

	/**
	 * Validates a Qualifier to be conform with the DTD TTqualifier definition,
	 * which is a string in quotes; returns false here.
	 */
	protected boolean _validateQualifier(String text) {
		return false;
	}

	/**
	 * Validates a String to be conform with the DTD TTstring definition, which
	 * is a sequence with any number of Characters but without spaces in it;
	 * returns false here.
	 */
	protected boolean _validateString(String text) {
		return false;
	}

	/**
	 * Validates a Text field as defined as TTText in the DTD, which is a
	 * sequence of words; returns false here.
	 */
	protected boolean _validateText(String text) {
		return false;
	}

	/** a DOMParser object used to parse and build the node knowledge. */
	private DOMParser _parser;

	/** the name of the dtd, to which XML files are validated */
	private String _dtdFileName;

	/** the name of the xsd, to which XML files are validated */
	private String _xsdFileName;

	/**
	 * specifies whether an XSD is used for checking
	 */
	private boolean _xsdSelected = false;

	/** variable which holds whether DTD is selected */
	private boolean _dtdSelected = false;

	private Document _doc;

	private String _xmlIdentification;

	private URL _savedUrl = null;

	/**
	 * Shared by all instances, so messages from concurrent parses end up in one buffer.
	 */
	private static StringWriter _theErrorText = new StringWriter();
	
	private static final String XML_RESOURCE_LOCATION = "/com/norlator/xml/";

	/**
	 * Sets the handler that receives the messages.
	 */
	public void setMessageHandler(MessageHandler messageHandler) {
		this.messageHandler = messageHandler;
	}

}
