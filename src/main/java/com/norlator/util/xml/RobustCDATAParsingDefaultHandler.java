package com.norlator.util.xml;

import com.norlator.util.IConsolePrint;

import java.io.File;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * An error handler working closely with the SAX parser.
 * It will write the occurred errors (exceptions) to the given output.
 * It acts as a replacement of the (usual) error handler using 
 * console output.
 * <p>This error handler is also capable of handling invalid (XML) characters
 * without causing a (fatal) parsing error; such problems are only reported.
 */
public class RobustCDATAParsingDefaultHandler extends DefaultHandler {

	/**
	 * These values only choose the label printed with the message.
	 */
	static final int FATAL_ERROR = 2;

	static final int ERROR = 1;

	static final int WARNING = 0;
	
	private IConsolePrint msgConsole;
	
	/**
	 * If the parsed file should be sent into the log
	 * it can be given to this handler for debug.
	 */
	private File parsedFileForDebug;
	
	/**
	 * Constructor for robust console printing error handler.
	 * @param msgConsole handler output to that console
	 * @param parsedFileForDebug parsed file handed to this handler for debugging
	 * resulting in the file's name appearing in the output
	 */
	public RobustCDATAParsingDefaultHandler(IConsolePrint msgConsole,
			File parsedFileForDebug) {
		this(msgConsole);
		this.parsedFileForDebug = parsedFileForDebug;
	}
	
	/**
	 * Constructor for robust console printing error handler.
	 * @param msgConsole handler output
	 */
	public RobustCDATAParsingDefaultHandler(IConsolePrint msgConsole) {
		this.msgConsole = msgConsole;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		// The SAX callbacks pass an empty additional message.
		fatalError("", e);
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		error("", e);
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {
		warning("", e);
	}

	/**
	 * Writes errors (exceptions) to the given output.
	 * @param additionalMessage message appended to the output
	 * @param e exception with wrong information
	 * @throws SAXException Errors, that couldn't be
	 * handled get thrown to the caller
	 */
	public void error(String additionalMessage, SAXParseException e)
			throws SAXException {
		errorWarningOutput(additionalMessage, e, RobustCDATAParsingDefaultHandler.ERROR);
	}

	/**
	 * Warnings should be written to the console
	 * and appear with other warnings.
	 * @param additionalMessage additional message
	 * @param e exception with warning
	 * @throws SAXException errors passed to the caller
	 */
	public void warning(String additionalMessage,
			SAXParseException e) throws SAXException {
		errorWarningOutput(additionalMessage, e, RobustCDATAParsingDefaultHandler.WARNING);
	}

	/**
	 * Fatal errors caused by invalid XML characters are only reported,
	 * all others are thrown.
	 * @param additionalMessage additional message from calling
	 * @param e exception with error information
	 * @throws SAXException Fatal error is passed back to caller if 
	 * it can't be handled
	 */
	public void fatalError(String additionalMessage, SAXParseException e)
			throws SAXException {
		errorWarningOutput(additionalMessage, e,
				RobustCDATAParsingDefaultHandler.FATAL_ERROR);
	}

	/**
	 * Writes the error/warning message to the console output
	 * and throws it back to the calling method unless it is
	 * caused by an invalid XML character.
	 * @param additionalMessage additional message from the error
	 * @param e exception occurred
	 * @param outputType Type of the error/warning
	 * @throws SAXException errors not caused by invalid XML characters
	 */
	private void errorWarningOutput(String additionalMessage, SAXParseException e,
			int outputType) throws SAXException {
		String outputTypeName = null;

		switch (outputType) {
		case WARNING:
			outputTypeName = "warning";
			break;
		case ERROR:
			outputTypeName = "error";
			break;
		case FATAL_ERROR:
			outputTypeName = "fatal error";
			break;
		default:
			break;
		}
		
		// A type other than the three constants leaves the label null, printed as "null"; the
		// callers in this class pass only those constants.
		String outputTypeNameFinal = outputTypeName;

		// The decision rests on the parser's message text. A report is ignored only if its message
		// contains exactly this phrase.
		if (e.getMessage().contains("invalid XML character")) {
			msgConsole.printMsg("The error handler ignored the following "
					+ outputTypeNameFinal + ": "
					+ resolveParsedFileName() + resolveErrorPosition(e)
					+ e.getMessage() + additionalMessage);
		} else {
			msgConsole.printMsg("The error handler caught the following "
					+ outputTypeNameFinal + ": "
					+ resolveParsedFileName() + resolveErrorPosition(e)
					+ e.getMessage() + additionalMessage);
			// DefaultHandler.fatalError throws the exception it gets. So every report without the
			// phrase, warnings and plain errors included, goes back to the parser after being
			// printed.
			super.fatalError(e);
		}
	}
	
	/**
	 * Resolve the error position to be written into the log.
	 * @param e Exception with the information
	 * @return Error position
	 */
	private String resolveErrorPosition(SAXParseException e) {
		// Example: "\nError position: line 12, column: 5\n", with the line break before and after.
		return "\nError position: line " + e.getLineNumber() + ", column: "
				+ e.getColumnNumber() + '\n';
	}
	
	/**
	 * If a parsed file was set for debugging
	 * it will be written into the output
	 * @return String for logging the parsed file
	 * or a note that it is not available
	 */
	private String resolveParsedFileName() {
		if (parsedFileForDebug != null) {
			// The absolute path is printed so the file can be found whatever the working
			// directory.
			return "\nParsed file: " + parsedFileForDebug.getAbsolutePath();
		} else {
			return "\nParsed file is not available.";
		}		
	}

	/**
	 * @return the parsed file attached
	 * to the handler <code>null</code> if not available
	 */
	public File getParsedFileForDebug() {
		return parsedFileForDebug;
	}

	/**
	 * @param parsedFile if file is available, it is used
	 * in error/warning output
	 */
	public void setParsedFileForDebug(File parsedFile) {
		this.parsedFileForDebug = parsedFile;
	}

}
