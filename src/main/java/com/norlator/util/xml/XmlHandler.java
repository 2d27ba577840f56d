package com.norlator.util.xml;

import com.norlator.util.Util;
import com.norlator.util.logging.DefaultMessageHandler;
import com.norlator.util.logging.LogMessage;
import com.norlator.util.logging.MessageHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XmlHandler is the base class for XML-handlings like
 * loading and saving of files. Errors occurring during IO respectively
 * parsing are reported to the message handler (see
 * com.norlator.util.logging).
 *
 * XmlHandler performs the declaration of the Document and encoding.
 */
public class XmlHandler implements Serializable {

    public static final String DEFAULT_FILE_ENCODING = "UTF-8";

    /**
     * Thrown during loading if the version of the file is neither the
     * supported one nor accepted by isCompatibleDTDVersion().
     */
    public static class UnsupportedVersionException extends IOException {
	/**
	 * Constructs a new UnsupportedVersionException
	 * @param supportedVersion The version supported by this handler
	 * @param fileVersion The version of the document
	 */
	public UnsupportedVersionException(String supportedVersion,
				    String fileVersion) {
	    // Example message: "DTD supports version 1.2 File has version 1.0".
	    super("DTD supports version " + supportedVersion +
		  " File has version " + fileVersion);
	    supportedVers = supportedVersion;
	    fileVers = fileVersion;
	}

	public String getFileVersion() {
	    return fileVers;
	}

	public String getSupportedVersion() {
	    return supportedVers;
	}

	private String fileVers;
	private String supportedVers;
    }

    // --------------------------------------------------
    // Constructors
    // --------------------------------------------------

    /** The Constructor has to be called by all descendants. */
    protected XmlHandler(String publicIdent, String dtdFilename) {
	this(publicIdent,dtdFilename,null);
    }

    /**
     * The Constructor has to be called by all descendants.
     * Every XmlHandler-Object should have a unique Public Identifier
     * as described in XML specifications.
     * @param publicIdent
     * The Public identifier the fetched file should have.
     * @param dtdFilename
     * The name of the DTD for files have to be checked against.
     * All resources have to be reachable by this name.
     * Will be written (without path-specification) to the file written to disk
     * @param theContext
     * The class every resource to be loaded will be relative to.
     */
    public XmlHandler(String publicIdent, String dtdFilename, Class theContext) {
	setXmlIdentification(publicIdent);
	_dtdFileName = dtdFilename;
	// Resources such as the DTD are looked up relative to this class, which defaults to the
	// runtime subclass, not to XmlHandler.
	context = (theContext != null) ? theContext : this.getClass(); 
	// Builds the parser, resolver and error collector here, so setEntityResolver and load can
	// assume _parser is non-null from construction on.
	createParser();
    }

    // --------------------------------------------------
    // Public methods
    // --------------------------------------------------

    /**
     * Register an EntityResolver for XML-Parsing
     *
     * Per default an XmlHandler.Resolver is registered.
     */
    public void setEntityResolver(Resolver resolv) {
	resolver = resolv;
    	_parser.setEntityResolver(resolver);
    }

    public Resolver getResolver(){
    	return resolver;
    }

    /** Register a new XML-MessageHandler, default is DefaultMessageHandler. */
    public void setMessageHandler(MessageHandler messageHandler) {
	this.messageHandler = messageHandler;
    }

    /**
     * Get the XML Tree parsed last.
     */
    public Document getTree() {
	return document;
    }

    /**
     * Save the source URL (default save location).
     */
    public void setUrl(final URL theUrl) {
	_savedUrl = theUrl;
    }

    /**
     * Get URL (the saved one, it does not query the file system).
     */
    public URL getUrl() {
	return _savedUrl;
    }

    /**
     * Set XML-Identification (Version-Infos).
     */
    public void setXmlIdentification(final String ident) {
	_xmlIdentification = ident;
    }

    /**
     * Get XML-Identification (Version-Infos).
     */
    public String getXmlIdentification() {
	return _xmlIdentification;
    }

    /** Clear out the current XML Tree. */
    public Document clear() {
	// Requires generate() to have run first, because _doc starts out null. The emptied document is
	// kept and returned.
	while (_doc.hasChildNodes()) {
	    _doc.removeChild(_doc.getFirstChild());
	}
	return _doc;
    }

    /** Generate a clean and new XML Tree. */
    public Document generate() {
	// Replaces the working tree. This does not affect the tree returned by getTree.
	_doc = new DocumentImpl();
	return _doc;
    }

    /**
     * Fetch a document and parse it.
     * Returns the document parsed, or null if it could not be loaded.
     * The URL is remembered as the default save location.
     * @throws UnsupportedVersionException
     * 	if the document has problems with its version. Problems are checked
     * 	using the identification (i.e. the "Public Identifier").
     */
    public Document load(final URL url) throws UnsupportedVersionException {
    _savedUrl = url;

	// Each load builds a new parser, resolver and Errors, so error nodes from an earlier
	// load are not counted again. If the parser cannot be configured, the result is null.
	if(! createParser())
	{
	    return null;
	}
    BufferedReader reader = null;
	try
	{
	    String file = url.getFile();
	    InputStream is = url.openStream();
	    reader = new BufferedReader(new InputStreamReader(is));
	    // Only the first line is checked. Parsing goes ahead only if it starts with a comment or
	    // with an XML 1.0 declaration in double quotes; anything else is reported as corrupted.
	    String firstLine = reader.readLine();
	    if(firstLine == null)
	    {	    	
		new FileWriter(file).close();
		messageHandler
		    .report(new LogMessage.Warning(file + "\nThis is an empty file. \nAbort Loading."));
		return null;
	    }
	    else if (firstLine.startsWith("<!--") || firstLine.startsWith("<?xml version=\"1.0\""))
	    {
	    	// readLine has already used up part of the stream, so the parser gets a freshly opened
	    	// stream that starts at the beginning.
	    	reader.close();
	    	InputSource source = new InputSource(url.openStream());
	    	// document is assigned before the error check, so getTree returns this tree even when
	    	// load returns null because of warnings.
	    	_parser.parse(source);
	    	document = _parser.getDocument();
	    	// Parse errors are collected rather than thrown. The tree is rejected whenever at
	    	// least one error was linked to an element node. Errors stored without a node only
	    	// show up in the reported text.
	    	if(!errors.getErrorNodes().isEmpty())
		    {
		    	messageHandler
		    	    .report(new LogMessage.Warning(MessageFormat.format("Warnings while importing {0}: {1}",
						     new Object[] {file, _theErrorText.toString()})));
		    	// Starts a new buffer, so the next report contains only messages from later
		    	// parses.
		    	_theErrorText = new StringWriter();
		    }
		    else return document;	    
		}
	    else messageHandler.report(new LogMessage.Warning("This is a corrupted file. \nAbort Loading."));
	}
	catch (SAXParseException spe) {
	    String file = url.getFile();
	    messageHandler
		.report(new LogMessage.Error("An error occurred in the XML File " +
					file + "at line number " +
			    spe.getLineNumber() + "Reason: " +
			    spe.getMessage() + "\n"));
	}
	catch (SAXException se) {
	    String file = url.getFile();
	    messageHandler
		.report(new LogMessage.Error(MessageFormat.format(
				"An error occurred while parsing the XML File " +
			    "{0} Reason: {1}",
			    new Object[] {file, se.getMessage()})));
	}
	catch (UnsupportedVersionException uve) {
	    // This is rethrown rather than logged, so callers can react to a version mismatch. Because
	    // it is an IOException, it has to be caught before the IOException clause below.
	    throw uve;
	}
	catch (IOException ioe) {
	    String fullpath = url.getFile();
	    messageHandler
		.report(new LogMessage.Error(MessageFormat.format("IO Problem while handling {0}: {1} I/O Problem ",
						new Object[] {fullpath, ioe.getMessage()})));
	}
	finally
	{
		try
		{
			if(reader != null)
			{
				reader.close();
			}
		}
		catch(IOException ioe)
		{
			
		}
	}

	// reset EntityResolver
 	Resolver resolver = new Resolver();
 	_parser.setEntityResolver(resolver);
 	// reset ErrorHandler
 	Errors errors = new Errors();
 	_parser.setErrorHandler(errors);
    
	return null;
    }

    /**
     * Like load(URL), but checks the local file first and reads it
     * gzipped or plain.
     */
    public Document load2(final URL url) throws UnsupportedVersionException 
    {
	    _savedUrl = url;

		if(! createParser())
		{
		    return null;
		}
		
		//check the file before loading
		String checkFile = checkFile(url);
		if(checkFile != null)
		{
		    messageHandler.report(new LogMessage.Error(MessageFormat.format(
					    "The File:{0} could not be loaded because {1}",
			    new Object[] {url.getFile(), checkFile})));
		    return null;
		}
	    
		InputStream is = null;
		InputStream gis = null;
		try 
		{
		    String fPath =  url.getFile();
		    is = new FileInputStream(fPath);
		    try
		    {
		    	gis = new GZIPInputStream(is);
		    }
		    catch(IOException ioe)
		    {
		    	// the header check consumed bytes, so read the plain file from the start
		    	is.close();
		    	is = new FileInputStream(fPath);
		    	// gis always refers to the stream being parsed, so the finally block closes
		    	// exactly one stream in either case.
		    	gis = is;
		    }

		    InputSource source = new InputSource(gis);
		    _parser.parse(source);
		    document = _parser.getDocument();
		    // A document is returned only if no error was linked to an element node.
		    if(errors.getErrorNodes().isEmpty())
		    {
		    	return document;
		    }
		    else
		    {
			messageHandler.report(new LogMessage.Error(MessageFormat.format(
						"Warnings while importing {0}: {1}",
						new Object[]{fPath,  _theErrorText.toString()})));	
			_theErrorText = new StringWriter();
		    }
		}
		catch(SAXParseException spe) {
		    messageHandler.report(new LogMessage.Error(
			    "An error occurred in the XML File " + url.getFile() + 
				"at line number " + spe.getLineNumber() + "Reason: " + 
				spe.getMessage()));
		}
		catch (SAXException se) 
		{
		    String file = url.getFile();
		    messageHandler
			.report(new LogMessage.Error(MessageFormat.format(
					"An error occurred while parsing the XML File " +
				    "{0} Reason: {1}",
				    new Object[] {file, se.getMessage()})));
		}
		catch (UnsupportedVersionException uve) 
		{
		    throw uve;
		}
		catch(FileNotFoundException fnfe)
		{
			// FileNotFoundException is caught before the general IOException clause so it gets its
			// own message.
			messageHandler
		    .report(new LogMessage.Error(MessageFormat.format("Could not be found file:{0}",
								new Object[] {url.getFile()})));
		}
		catch (IOException ioe) 
		{
		    String fullpath = url.getFile();
		    messageHandler
			.report(new LogMessage.Error(MessageFormat.format("IO Problem while handling {0}: {1} I/O Problem ",
							new Object[] {fullpath, ioe.getMessage()})));
		}
		finally
		{
			if(gis != null)
			{
				try 
				{
					gis.close();
				} 
				catch (IOException ioe) 
				{
					String file = url.getFile();
					messageHandler.report(new LogMessage.Error(
						MessageFormat.format("An error occurred while parsing the XML File " +
								"{0} Reason: {1}",
								new Object[] {file, ioe.getMessage()})));
				}
		    }
	
		}
		
		//reset EntityResolver
		Resolver resolver = new Resolver();
		_parser.setEntityResolver(resolver);
		//reset ErrorHandler
		Errors errors = new Errors();
		_parser.setErrorHandler(errors);
		
		return null;
    }    
   
    public void putTree(Node tree, Node insertionPoint) {
    }

    /** Save tree to location it was loaded from */
    public boolean save(final Document node) {
	return save(node, null);
    }

    /** Save tree to designated location, or to the saved URL if url is null. */
    public boolean save(final Document node, final URL url) {
	return save(node, url, DEFAULT_FILE_ENCODING,false,false);
    }

    /**
     * Save tree to designated location.
     * @param indent If true, the file will be indented with 2 per level.
     */
    public boolean save(final Document node, final URL url, boolean indent) {
	return save(node, url, DEFAULT_FILE_ENCODING, indent,false);
    }

    /**
     * Save tree to designated location.
     * @param indent If true, the file will be indented with 2 per level.
     * @param encoding The encoding of the character encoding of the file.
     *        If string is not supported by a Charset, encoding will fall
     *        back to UTF-8.
     */
    public boolean save(final Document node, final URL url, String encoding, boolean indent) {
    	return save(node, url, encoding, indent,false);
    }
    
    public boolean save(final Document node, URL url, String encoding, final boolean indent, final boolean gzipFile) {
	// A null url falls back to the URL remembered by load or setUrl. If neither is set, nothing is
	// written and the result is false.
	if(url == null) {
	    if(_savedUrl == null) {
		reportSaveError(url, new IOException("Internal error while saving file"));
		return false;
	    }
	    else url = _savedUrl;
	}
	// assure that the encoding is supported
	if(!Charset.isSupported(encoding)) {
	    encoding = DEFAULT_FILE_ENCODING;
	}

	// Indentation and doctype settings come from createOutputFormat.
	OutputFormat format = createOutputFormat(node, encoding, indent);
	Writer out = null;
	OutputStream os = null;
	try {
	    // empty tree?
	    if (node.getDocumentElement() == null) {
		out = new FileWriter(url.getFile());
	    }
	    else {
		os = new FileOutputStream(url.getFile());
		if (gzipFile)
		{
			// The gzip stream sits below the character writer, so text is encoded first and then
			// compressed. Closing out in the finally block finishes the gzip data.
			os = new GZIPOutputStream(os);
		}
		// The same encoding name goes into the output format for the declaration and into the
		// writer, so the bytes match what the declaration says.
		out = new OutputStreamWriter(os, encoding);
		XMLSerializer serializer = new XMLSerializer(out, format);
		serializer.serialize(node);
	    }
	}
	catch (FileNotFoundException dnfe) {
	    reportSaveError(url, dnfe);
	    return false;
	}	
	catch(UnsupportedEncodingException uee) {
	    reportSaveError(url, uee);
	    return false;
	}
	catch (IOException ioe) {
	    reportSaveError(url, ioe);
	    return false;
	}  
	finally
	{
	    if(out != null)
	    {
		try
		{
		    out.close();
		}
		catch(IOException e)
		{
		    reportSaveError(url, e);
		}
	    }
	}
	return true;
    }

   public boolean saveXMLGZipped(final Document node, String fileName)
   {
   	File f = new File(fileName);
   	URL furl = null;
   	try 
   	{
   		furl = Util.fileToURL(f);
   	    return save(node, furl, DEFAULT_FILE_ENCODING, false,true);
   	} 
   	catch (MalformedURLException e) 
   	{
   		reportSaveError(fileName, e);
	} 
   	catch (IOException e) 
   	{
   		reportSaveError(fileName, e);
	}
   	
   	return false;
   }
   
    // --------------------------------------------------
    // Validation Methods to be overridden by the Concrete Classes
    // --------------------------------------------------

    /** Not implemented here; reports an error. */
    public boolean validateTree() {
	messageHandler.report(new LogMessage.
			      Error("validateTree()-method not yet implemented."));
	return false;
    }

    /**
     * Validate designated XML Tree.
     */
    public boolean validateTree(Node tree) {
	return false;
    }

    // --------------------------------------------------
    // Protected methods
    // --------------------------------------------------

    /**
     * Do validations on given tree.
     * This method is meant to perform validations not to be
     * performed by simply re-parsing the tree with activated
     * validation. Postvalidaton checks assertions not suitable
     * to be compiled into a DTD (e.g. that an attribute has ony
     * mirror of the parent-nodes value etc.)
     *
     * Concrete Classes are meant to implement this method to do
     * those validations needing to be done postdocument for that
     * particular document.
     */
    protected boolean _postvalidateTree(Node tree) {
	return false;
    }

    /**
     * Do validations on name-fields.
     *
     * Concrete Classes are meant to implement this method to do
     * those validations needing to be done on name-fields.
     */
    protected boolean _validateName(String name) {
	return false;
    }

    /**
     * Do validations on qualifier-fields.
     *
     * Concrete Classes are meant to implement this method to do
     * those validations needing to be done on qualifier-Fields.
     */
    protected boolean _validateQualifier(String qualifier) {
	return false;
    }

    /**
     * Do validations on string-fields.
     *
     * Concrete Classes are meant to implement this method to do
     * those validations needing to be done on string-Fields.
     */
    protected boolean _validateString(String string) {
	return false;
    }

    /**
     * Do validations on Text-fields.
     *
     * Concrete Classes are meant to implement this method to do
     * those validations needing to be done on Text-Fields.
     */
    protected boolean _validateText(String text) {
	return false;
    }

    /** Returns true if it's compatible, false if not. */
    protected boolean isCompatibleDTDVersion(String DTDVersion, String
					     XmlPublicIdentifierVersion) {
	return false;
    }

    /**
     * Collects parse errors into _theErrorText and links them to the
     * nodes they occurred in.
     */
    class Errors implements ErrorHandler {
      Hashtable errorNodes = new Hashtable();
      /**
       * Constructs an Errors
       */
      public Errors() {
      }

      /**
       * the error text stored for the given node
       */
      public Object getError(Node n) {
        return errorNodes.get(n);
      }
      /**
       * a Hashtable of Errors indexed by the related nodes
       */
      public Hashtable getErrorNodes() {
        return errorNodes;
      }
      /**
       * Removes all stored errors.
       */
      public void clearErrors() {
        errorNodes.clear();
      }
      /**
       * Stores the error, does not interrupt loading.
       * calls store()
       */
      public void error(SAXParseException ex) {
        store(ex,"[Error]");
      }
      /**
       * Stores the fatal error without rethrowing it.
       * calls store()
       */
      public void fatalError(SAXParseException ex) throws SAXException {
        // The fatal error is not rethrown, so with continue-after-fatal-error parsing goes on. The
        // outcome is decided by the error nodes afterwards.
        store(ex,"[Fatal Error]");
      }
      /**
       * Stores the warning, does not interrupt loading.
       * calls store()
       */
      public void warning(SAXParseException ex) {
        store(ex,"[Warning]");
      }
     /**
       * Used by error(), warning(), fatalError() methods to append the message
       * to _theErrorText and link it to the erroneous node
       */
      void store(SAXParseException ex, String type) {
        // Example entry: "[Error] at line number, 12: message\n".
        String errorString = type + " at line number, " + ex.getLineNumber() + ": " + ex.getMessage() + "\n";

        _theErrorText.write(errorString);
        Node currentNode = null;
        // This is the element the parser was building when the problem occurred. It is null when
        // there is no such element, and then the message is recorded only in the text.
        try {
          currentNode = (Node)_parser.getProperty
            ("http://apache.org/xml/properties/dom/current-element-node");
        } catch (SAXException e) {
          messageHandler.report(new LogMessage.Failure("Error occured while trying to get Node property"));
          return;
        }
        if (currentNode == null ) {
          return;
        }
        // Several problems in the same element are concatenated into one string for that node.
        String previous = (String) errorNodes.get(currentNode);
        if (previous != null) {
          errorNodes.put(currentNode, previous + errorString);
        }
        else {
          errorNodes.put(currentNode, errorString);
        }
      }
    }

    /**
     * Resolver resolves the DTD of this handler.
     *
     * First, public idents are parsed and validated. If they're OK,
     * the supported version is compared to the given version.
     * If they aren't the same and not compatible, UnsupportedVersionException
     * is thrown. Else the DTD resource for that version is returned.
     */
    public class Resolver implements EntityResolver {
        /**
         * Loads the DTD resource matching the version of the document.
         * @param publicId The public Identifier of the document
         * @param systemId The system Identifier of the document
         * @see org.xml.sax.EntityResolver
         */
        public InputSource resolveEntity(String publicId, String systemId)
            throws UnsupportedVersionException {
          // Only a system identifier ending with this handler's DTD file name is handled here. For
          // any other entity, null is returned and the parser falls back to its default
          // resolution.
          if(systemId != null && systemId.endsWith(_dtdFileName) ) {
            if(publicId == null) {
                messageHandler.report(new LogMessage.Warning("No Public Identifier present in the XML file"));
                return null;
            }
          // First, ensure that it is of right XmlHandler (descendant) type
          Vector publicIdentifier = Util.parsePublicIdentifier(publicId);
          Vector publicIdReference = Util.parsePublicIdentifier(_xmlIdentification);
          if ((publicIdentifier == null) ||
              ((publicIdentifier.size() != publicIdReference.size()))) {
              messageHandler.report
                  (new LogMessage.Warning(MessageFormat.format("Public Identifier not well formed. Must have form like {0} but has {1}.",
                                                    new Object[] {_xmlIdentification,publicId})));
          } else if(!publicIdentifier.elementAt(2).equals(publicIdReference.elementAt(2))
                     && !publicIdentifier.elementAt(2).equals("FOKUS")) {
              messageHandler.report
                  (new LogMessage.Warning(MessageFormat.format("Not an {0} XML File",
                                                    new Object[] {_xmlIdentification})));
          } else if(!publicIdentifier.elementAt(4).equals(publicIdReference.elementAt(4))) {
              messageHandler.report
                  (new LogMessage.Warning(MessageFormat.format("Not an {0} XML File",
                                                      new Object[] {_xmlIdentification})));
            } else {
              // It is our kind of file version wise?
            String fileVersion = (String)publicIdentifier.elementAt(6);
            String supportedVersion = (String)publicIdReference.elementAt(6);
              if(!supportedVersion.equals(fileVersion) &&
                 !isCompatibleDTDVersion(supportedVersion,fileVersion)) {
                // Thrown from inside the parse call. It passes through the parser up to load,
                // which rethrows it to the caller.
                throw new UnsupportedVersionException(supportedVersion,
                                                      fileVersion);
              } else {
                // Fetch the correct DTD
    			  URL url = null;
    			  // The resource name is the DTD file name plus "_" plus the file's version. For
    			  // example, "a.dtd" with version "1.2" gives "a.dtd_1.2", looked up under
    			  // XML_RESOURCE_LOCATION relative to context.
    			  String name = _dtdFileName + "_"+publicIdentifier.elementAt(6);
    			  url = Util.fetchResource(name, XML_RESOURCE_LOCATION, context);
    			  try {
                      InputSource is = new InputSource(url.openStream());
                      return is;
                  } catch(IOException ioe) {
                    String fullpath = url.getFile();
                    
                    messageHandler.
                                       report(new LogMessage.Error(MessageFormat.format(
                                        "IO Problem while handling {0}: {1} I/O Problem ",
                                       new Object[]{fullpath, ioe.getMessage()})));
                  }
                }
            }
          }
          // Every mismatch only logs a warning and ends here, leaving resolution to the parser.
          return null;
        }
    }

    // --------------------------------------------------
    // Private methods
    // --------------------------------------------------

    /**
     * Check if path points to a file and it is readable and not empty
     * @return null if the path exists, points to a file, it is readable, it is not empty
     * an error text otherwise
     */
    private String checkFile(URL urlFile)
    {
    	File f = new File(urlFile.getFile()); 	 	    	   
    	if (!f.exists())
    		return "the File does not exist.";
    	if(!f.isFile())
    		return "the Path is not a File.";
    	if (!f.canRead())
    		return "the File is not readable.";
    	// A file no longer than the public identifier counts as empty. With a 40-character
    	// identification, a file of 40 bytes or fewer is rejected.
    	if(f.length() <= _xmlIdentification.length())
    		return "the File is empty.";
    	return null;
    }
    
    
    /** Create a suitable OutputFormat. */
    private OutputFormat createOutputFormat(Document node, String encoding, boolean indent) {
	OutputFormat format = new OutputFormat(node);    	
	format.setEncoding(encoding);

	// do we want indentation?
	if (indent) {
	    format.setIndenting(true);
	    format.setIndent(2);
	    format.setLineWidth(80);
	    format.setPreserveSpace(false);
	}
	else {
	    format.setIndenting(false);
	    format.setPreserveSpace(true);
	}

	// The public identifier and DTD file name written here are what Resolver later checks when the
	// file is loaded again.
	format.setDoctype(_xmlIdentification, _dtdFileName);

	return format;
    }

    /** Report exception occuring on save. */
    private void reportSaveError(URL url, IOException ex) {
	String fullpath = url != null ? url.getFile() : null;
	reportSaveError(fullpath,ex);
    }

    private void reportSaveError(String fullpath, IOException ioe)
    {
    	 messageHandler.report(new LogMessage.Error(MessageFormat.format(
    			                "A Problem occured while saving {0}: {1}",
    			                new Object[] {fullpath, ioe.getMessage()})));
    }
    
    private boolean createParser()
    {
	// A new parser on every call, so each parse starts from a freshly configured one.
	_parser = new DOMParser();
	try
	{
		_parser.setFeature("http://xml.org/sax/features/namespaces", false);
		_parser.setFeature
	    	("http://apache.org/xml/features/dom/defer-node-expansion", false);
		// Lets the parser continue after a fatal error. Errors.fatalError then records the problem
		// instead of stopping.
		_parser.setFeature
	    	("http://apache.org/xml/features/continue-after-fatal-error", true);
		_parser.setFeature
	    	("http://apache.org/xml/features/dom/create-entity-ref-nodes", true);
		_parser.setFeature
	    	("http://apache.org/xml/features/dom/include-ignorable-whitespace", false);
		_parser.setFeature
	    	("http://xml.org/sax/features/external-general-entities", false);
		_parser.setFeature
	    	("http://xml.org/sax/features/external-parameter-entities", false);
		// Validation only takes effect when the document declares a grammar, because dynamic
		// validation is also turned on.
		_parser.setFeature
	            ("http://xml.org/sax/features/validation", true);
		_parser.setFeature
	            ("http://apache.org/xml/features/validation/dynamic", true);
		
	        _parser.setFeature
		  ("http://apache.org/xml/features/validation/warn-on-duplicate-attdef",
		   true);
	        // Also updates the resolver field, so getResolver returns the resolver in use.
	        setEntityResolver(new Resolver());
	        errors = new Errors();
	        _parser.setErrorHandler(errors);
	        _theErrorText = new StringWriter();
	        
	        return true;
	}
	catch (SAXException e)
	{
	    // The failure is printed rather than sent to messageHandler. Callers only see the false
	    // result.
	    e.printStackTrace();
	    return false;
	}
    }

    // --------------------------------------------------
    // State variables
    // --------------------------------------------------

    protected Resolver resolver;
    private MessageHandler messageHandler = new DefaultMessageHandler();

    private DOMParser _parser;
    private Errors errors;

    private Document _doc;
    private Document document;

    // Resource location of the local DTD files.
    private static final String XML_RESOURCE_LOCATION =
	"/com/norlator/xml/";
    private Class context;

    // Identification of file-Class (starting with doctype-declaration)
    private String _xmlIdentification;
    private String _dtdFileName;

    private static StringWriter _theErrorText = new StringWriter();

    private URL _savedUrl = null;

}
