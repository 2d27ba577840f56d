package com.norlator.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class for easy dumping of debugging messages.
 */
public class DebugHelper {
	/**
	 * Opened lazily on the first stderr fallback and kept for the rest of the JVM; only the
	 * synchronized outputTrace touches it.
	 */
	private static PrintWriter sinkWriter;

	/**
	 * @param vb
	 *            binary data
	 * @return a hex string representation (with chars and offsets, suitable for
	 *         debug logs)
	 */
	public static String hexString(byte[] vb) {
		return new HexViewer(new ByteArrayInputStream(vb)).toString();
	}

	/**
	 * Never thrown; created only to capture the caller's stack trace.
	 */
	private static class DebugHelperTraceHolder extends Exception {
	}

	/**
	 * Output a trace of the whole caller hierarchy.
	 */
	public static void output() {
		// The holder must be created here, not in outputTrace, so that stack frame 1 is the method
		// that called output.
		outputTrace(null, new DebugHelperTraceHolder(), false);
	}

	/**
	 * Output a trace of the whole caller hierarchy.
	 * 
	 * @param withPackage
	 *            if true, use full class names
	 */
	public static void output(boolean withPackage) {
		outputTrace(null, new DebugHelperTraceHolder(), withPackage);
	}

	/**
	 * Output a trace of the whole caller hierarchy, with an additional
	 * message.
	 * 
	 * @param message
	 *            printed in addition to the trace
	 */
	public static void output(String message) {
		outputTrace(message, new DebugHelperTraceHolder(), false);
	}

	/**
	 * Output a trace of the whole caller hierarchy, with an additional
	 * message.
	 * 
	 * @param message
	 *            printed in addition to the trace
	 * @param withPackage
	 *            if true, use full class names
	 */
	public static void output(String message, boolean withPackage) {
		outputTrace(message, new DebugHelperTraceHolder(), withPackage);
	}

	/**
	 * Synchronized so concurrent calls neither both create sinkWriter nor interleave their writes
	 * to it.
	 */
	private static synchronized void outputTrace(String message,
			DebugHelperTraceHolder e, boolean withPackage) {

		Method logInfoMethod = null;
		try {
			// The plugin logger is looked up again on every call; if the class or method is
			// absent, output falls back to stderr.
			Class<?> corePlugin = Class
					.forName("com.norlator.ttworkbench.core.CorePlugin"); //$NON-NLS-1$
			logInfoMethod = corePlugin.getMethod("logInfo", //$NON-NLS-1$
					new Class[] { String.class, Throwable.class });
		} catch (Exception e1) {
			// ignore, we are then running without plugins
		}

		// see where we got called from
		StackTraceElement[] stackTrace = e.getStackTrace();
		// Frame 0 is the public output method that created the holder, frame 1 its caller.
		StackTraceElement frame = stackTrace[1];
		String callingFile = frame.getFileName();
		int callingLine = frame.getLineNumber();
		String callingClass = frame.getClassName();
		String callingMethod = frame.getMethodName();

		// normalize
		if (!withPackage) {
			// The greedy match removes everything up to the last dot, so a.b.Outer$Inner becomes
			// Outer$Inner.
			callingClass = callingClass.replaceFirst(".*\\.", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// and output with some timestamp and caller info
		String timeStamp = new SimpleDateFormat("HH:mm:ss.SSS") //$NON-NLS-1$
				.format(new Date());
		String output;
		if (message == null) {
			// Output to the plugin logger leaves out the timestamp.
			if (logInfoMethod == null) {
				output = String.format("%s|%s:%d|%s.%s()\n", timeStamp, //$NON-NLS-1$
						callingFile, callingLine, callingClass, callingMethod);
			} else {
				output = String.format("%s:%d|%s.%s()\n", callingFile, //$NON-NLS-1$
						callingLine, callingClass, callingMethod);
			}
		} else {
			if (logInfoMethod == null) {
				output = String.format("%s|%s:%d|%s.%s():\n  %s\n", timeStamp, //$NON-NLS-1$
						callingFile, callingLine, callingClass, callingMethod,
						message);
			} else {
				output = String.format("%s:%d|%s.%s():\n%s\n", callingFile, //$NON-NLS-1$
						callingLine, callingClass, callingMethod, message);
			}
		}

		// if the debug trace is already dumped elsewhere, do that
		if (logInfoMethod != null) {
			try {
				// logInfo is static, hence the null target; any failure drops to the stderr path
				// within the same call.
				logInfoMethod.invoke(null, new Object[] { output, e });
			} catch (Exception e1) {
				// switch to other output possibility
				logInfoMethod = null;
			}

		}

		// otherwise use simple stderr dump
		if (logInfoMethod == null) {
			System.err.println(output);

			// and stderr stacktrace through external file
			if (sinkWriter == null) {
				File debugSink;
				try {
					// If the temp file cannot be created, sinkWriter stays null and the next call
					// tries again.
					debugSink = File.createTempFile("debug.sink.", ""); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (IOException e1) {
					System.err
							.println("DEBUG: Cannot dump traces due to IOException, will not."); //$NON-NLS-1$
					e.printStackTrace(System.err);
					return;
				}
				System.err.println(new StringBuilder(
						"DEBUG: Will dump traces of debug output in ") //$NON-NLS-1$
						.append(debugSink.getAbsolutePath()).toString());

				FileOutputStream stream;
				try {
					// Append mode; the file stays open for the life of the JVM.
					stream = new FileOutputStream(debugSink, true);
				} catch (FileNotFoundException fnfe) {
					throw new RuntimeException(fnfe);
				}
				sinkWriter = new PrintWriter(stream);
			}

			sinkWriter.write(output);
			e.printStackTrace(sinkWriter);
			sinkWriter.flush();
		}

	}

}
