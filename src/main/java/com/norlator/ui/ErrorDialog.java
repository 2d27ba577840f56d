package com.norlator.ui;

import com.norlator.util.Util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Tells the user about an error or a warning and returns when the user has closed the message.
 * Without a display (GraphicsEnvironment.isHeadless()) the same text goes to System.err instead.
 */
public class ErrorDialog {

	/**
	 * Shows msg and the source class, with the stack trace of ex under the Details part.
	 *
	 * @param source the object or Class that got the exception
	 */
	public void exceptionError(final String msg, final Throwable ex, final Object source) {
		final String text = msg + "\n(in " + className(source) + ")";
		final String details = Util.throwable2String(ex);
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println("Error: " + text + "\n" + details);
		} else {
			ExpandableDialog.createErrorMsg(null, text, details).show();
		}
	}

	/**
	 * Reports a fault of the program itself.
	 *
	 * @param source the object or Class that found it
	 */
	public void internalError(final String msg, final Object source) {
		show(null, "Internal error in " + className(source) + ":\n" + msg, "Internal error",
				JOptionPane.ERROR_MESSAGE);
	}

	public void warning(final String msg) {
		show(null, msg, "Warning", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * @param parent the component the message box belongs to, or null
	 */
	public void errorBox(final Component parent, final String msg) {
		show(parent, msg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	private static void show(final Component parent, final String text, final String title,
			final int messageType) {
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(title + ": " + text);
		} else {
			JOptionPane.showMessageDialog(parent, text, title, messageType);
		}
	}

	private static String className(final Object source) {
		return (source instanceof Class ? (Class<?>)source : source.getClass()).getName();
	}
}
