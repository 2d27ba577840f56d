package com.norlator.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.osgi.util.NLS;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * Some helpful methods for logging.
 * 
 */
public class LoggingUtils {

	public static final Marker UNEXPECTED_EXCEPTION = MarkerFactory.getMarker("tt_unexpected_exception");
	
	/**
	 * Prefix format, e.g. "[14:03:07.215] message".
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS");
	
	private static final Object debugLogLock = new Object();

	/**
	 * Log, placing the current time as prefix.
	 * 
	 * @param message
	 */
	public static void log(String message) {
		String timestamp;
		synchronized (sdf) {
			timestamp = sdf.format(new Date());
		}
		String finalMessage = "[" + timestamp + "] " + message;
		// Serializes the console writes of both log methods, so concurrent messages are not
		// interleaved.
		synchronized (debugLogLock) {
			System.out.println(finalMessage);
		}
	}

	/**
	 * Log, placing the current time as prefix.
	 * 
	 * @param message
	 *            the message to log. Can contain placeholders like "{0}".
	 * @param parameters
	 *            replacements for the message placeholders.
	 */
	public static void log(String message, Object... parameters) {
		String timestamp;
		synchronized (sdf) {
			timestamp = sdf.format(new Date());
		}
		// Placeholders such as "{0}" are replaced by the matching entry of parameters.
		String finalMessage = "[" + timestamp + "] " + NLS.bind(message, parameters);
		synchronized (debugLogLock) {
			System.out.println(finalMessage);
		}
	}

	/**
	 * 
	 * @param t
	 *            the {@link Throwable}. Must not be <code>null</code>.
	 * @return the stack trace of the {@link Throwable} as {@link String}.
	 */
	public static String getStackTrace(Throwable t) {
		// Checked only when assertions are enabled; otherwise a null argument fails at
		// printStackTrace.
		assert (t != null);

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		// Flushed so the writer holds the complete trace before it is read.
		pw.flush();

		return sw.toString();
	}
}
