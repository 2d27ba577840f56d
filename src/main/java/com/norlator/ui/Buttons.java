package com.norlator.ui;

import com.norlator.util.Util;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;

/**
 * Buttons for the details part of a dialog: copy its text, or mail it.
 */
public class Buttons {

	private Buttons() {
	}

	public static JButton createCopyButton(final String text) {
		return createCopyButton(text, null, null);
	}

	/**
	 * A button that puts text on the system clipboard.
	 *
	 * @param parent the frame a failure is reported over, or null
	 * @param dialog reports a failure; null means a new ErrorDialog
	 */
	public static JButton createCopyButton(final String text, final Frame parent,
			final ErrorDialog dialog) {
		final JButton button = new JButton("Copy");
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					Toolkit.getDefaultToolkit().getSystemClipboard()
							.setContents(new StringSelection(text), null);
				} catch (IllegalStateException ex) {
					(dialog == null ? new ErrorDialog() : dialog).errorBox(parent,
							"Copying to the clipboard failed: " + ex.getMessage());
				}
			}
		});
		return button;
	}

	/**
	 * A button that opens the mail client on a mail to mailAddress. It is enabled only when the
	 * address may be valid and a mail client can be opened.
	 *
	 * @param dialog reports a failure; null means a new ErrorDialog
	 */
	public static JButton createMailButton(final String mailAddress, final String subject,
			final String body, final ErrorDialog dialog) {
		// Util hands the URL to Runtime.exec, which splits at blanks, so spaces become %20.
		final String url = "mailto:" + mailAddress + "?subject=" + encode(subject) + "&body="
				+ encode(body);
		final JButton button = new JButton("Mail");
		button.setEnabled(Util.mailAddressMayBeValid(mailAddress) && Util.isOpenMailURLSupported());
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				Util.openMailURL(url, dialog == null ? new ErrorDialog() : dialog);
			}
		});
		return button;
	}

	private static String encode(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
