package com.norlator.util.xml;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * A convenience class to facilitate the creation of SAXParsers
 * which attempt to continue after fatal errors. This class is
 * a thin wrapper around <code>SAXParserFactory</code> only
 * to simplify the construction of SAXParsers.
 * <p>On its own this factory provides convenience by encapsulating
 * parser-specific constants that are used to set features.
 */
public class ContinuingSAXParserFactory {
	
	/**
	 * Both constants are public so callers can combine them to name the same Xerces feature.
	 */
	public static final String XERCES_FEATURE_PREFIX = "http://apache.org/xml/features/";
	
	public static final String CONTINUE_AFTER_FATAL_ERROR_FEATURE = "continue-after-fatal-error";

	private SAXParserFactory spf;


	/**
	 * Constructs a new factory. It will specifically try to
	 * call the method
	 * <code>setFeature(http://apache.org/xml/features/continue-after-fatal-error, true)</code>
	 * on the <code>spf</code> field.
	 *
	 * @throws SAXNotRecognizedException if feature is not recongnized
	 * @throws SAXNotSupportedException if feature is not supported
	 * @throws ParserConfigurationException some other parser configuration error
	 */
	public ContinuingSAXParserFactory() throws SAXNotRecognizedException,
			SAXNotSupportedException, ParserConfigurationException {
		// Every feature below is set on the factory, so each parser it creates inherits them.
		spf = SAXParserFactory.newInstance();
		// A factory that does not recognise this Xerces feature makes the constructor throw, so no
		// instance exists without it.
		spf
				.setFeature(XERCES_FEATURE_PREFIX+CONTINUE_AFTER_FATAL_ERROR_FEATURE, true);
		// These three settings stop the created parsers from loading external entities and the
		// external DTD.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature(XERCES_FEATURE_PREFIX + "nonvalidating/load-external-dtd", false);
	}
	

	public SAXParser newSAXParser() throws ParserConfigurationException,
			SAXException {
		return spf.newSAXParser();
	}

}
