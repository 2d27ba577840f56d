/*
 * Shows a modal option-pane message whose Details box can be expanded to reveal a read-only text
 * area and extra buttons (copy, mail). The static factories build a JOptionPane and button set,
 * and the last constructor builds the expandable panel, inserts it into the pane and only then
 * creates the dialog so the panel is part of it. The panel is a GridBag column: a 1-pixel-high
 * spacer in row 0, the Show/Hide button in row 1, and the details panel in row 2 while expanded.
 * show() blocks until the dialog closes and maps the chosen button back to its index.
 */
package com.norlator.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class ExpandableDialog {

	/**
	 * Preferred size of the details text area, in rows and columns, so the spacer width follows
	 * from these.
	 */
	private static final int DETAILS_TEXT_COLS = 55;

	private static final int DETAILS_TEXT_ROWS = 15;

	private static final String WARNING_MSG_TITLE = "Warning";

	private static final String DETAILS_WORD = "Details";

	private static final String ERROR_MSG_TITLE = "Error";

	private static final String OK_BUTTON_TITLE = "OK";

	private static final String[] OK_BUTTON_ARRAY = {OK_BUTTON_TITLE};

	private static final Border SPACE_4_EXPANDABLE_PANEL = BorderFactory
			.createEmptyBorder(4, 2, 4, 2);

	/**
	 * Returned by show() when the dialog was closed without picking any of the button titles.
	 */
	public static final int JUST_CLOSED = -1;

	/**
	 * Height of the spacer; only its width matters for layout.
	 */
	private static final int SPACE_BETWEEN_ICON_AND_BUTTON = 1;

	/**
	 * Row of the expand button in the GridBag, and also the child index at which the spaced panel
	 * is inserted into the option pane.
	 */
	private static final int EXPANDABLE_PANEL_POS = 1;

	private GridBagLayout expandablePanelLayout = null;

	/**
	 * Row 0 with no fill, so the rigid spacer keeps its exact width and forces the column to be at
	 * least as wide as the details panel.
	 */
	private static final GridBagConstraints SPACER_CONSTR = new GridBagConstraints();

	static {
		SPACER_CONSTR.fill = GridBagConstraints.NONE;
		SPACER_CONSTR.gridx = 0;
		SPACER_CONSTR.gridy = 0;
	}

	private static final Insets EXPAND_BUTTON_INSETS = new Insets(4, 2, 4, 2);

	private static final int DETAILS_LEFT_INSET = 2;

	private static final int DETAILS_RIGHT_INSET = 2;

	/**
	 * Left and right insets equal the values added to the spacer width, so the expanded details
	 * fit the width reserved by the spacer.
	 */
	private static final Insets DETAILS_INSETS = new Insets(4,
			DETAILS_LEFT_INSET, 0, DETAILS_RIGHT_INSET);

	private static final GridBagConstraints EXPAND_BUTTON_CONSTR = new GridBagConstraints();

	static {
		EXPAND_BUTTON_CONSTR.anchor = GridBagConstraints.NORTHWEST;
		EXPAND_BUTTON_CONSTR.fill = GridBagConstraints.NONE;
		EXPAND_BUTTON_CONSTR.gridx = 0;
		EXPAND_BUTTON_CONSTR.gridy = EXPANDABLE_PANEL_POS; // directly below the spacer
		EXPAND_BUTTON_CONSTR.weightx = .1;
		EXPAND_BUTTON_CONSTR.insets = EXPAND_BUTTON_INSETS;
	}

	private static final GridBagConstraints EXTRAINFO_CONSTR = new GridBagConstraints();

	static {
		EXTRAINFO_CONSTR.anchor = GridBagConstraints.NORTHWEST;
		EXTRAINFO_CONSTR.fill = GridBagConstraints.BOTH;
		EXTRAINFO_CONSTR.gridx = 0;
		EXTRAINFO_CONSTR.gridy = EXPAND_BUTTON_CONSTR.gridy + 1; // directly below
																 // the expand button
		EXTRAINFO_CONSTR.weightx = 1.0;
		EXTRAINFO_CONSTR.weighty = 1.0;
		EXTRAINFO_CONSTR.insets = DETAILS_INSETS;
		EXTRAINFO_CONSTR.fill = GridBagConstraints.BOTH;
	}

	private JButton expandButton = null;

	private static final String SHOW_BUTTON_LABEL = "Show >>";

	private static final String HIDE_BUTTON_LABEL = "Hide <<";

	private JDialog dialog = null;

	private JOptionPane optPane = null;

	private JPanel detailsPanel = null;

	private JPanel expandablePanel = null;

	private String[] buttonTitles = null;

	private JButton[] extraInfoButtons = null;

	/**
	 * Tracks whether detailsPanel is currently added to expandablePanel; the button listener flips
	 * it on each press.
	 */
	private boolean detailsVisible = false;

	private ExpandableDialog(Frame parent,
			String dialogTitle,
			int messageType,
			String introText,
			String extraText,
			String extraWord,
			String[] buttonTitles) {

		// The initial value buttonTitles[0] requires a non-empty title array, otherwise an
		// ArrayIndexOutOfBoundsException is thrown before the dialog exists.
		this(parent,
				dialogTitle,
				extraWord,
				extraText,
				buttonTitles,
				new JOptionPane(introText, messageType, JOptionPane.DEFAULT_OPTION,
						null, buttonTitles, buttonTitles[0]),
				Buttons.createCopyButton(extraText, parent, null));
	}

	private ExpandableDialog(Frame aParent,
			String aDialogTitle,
			String anExtraWord,
			String anExtraText,
			String[] theButtonTitles,
			JOptionPane anOptPane,
			JButton anExtraInfoButton) {

		this(aParent,
				aDialogTitle,
				anExtraWord,
				anExtraText,
				theButtonTitles,
				anOptPane,
				new JButton[]{anExtraInfoButton});
	}

	private ExpandableDialog(Frame aParent,
			String aDialogTitle,
			String anExtraWord,
			String anExtraText,
			String[] theButtonTitles,
			JOptionPane anOptPane,
			JButton[] theExtraInfoButtons) {

		// Fields must be set before setupExpandablePanel, because the details panel reads
		// extraInfoButtons while it is built.
		buttonTitles = theButtonTitles;
		optPane = anOptPane;
		extraInfoButtons = theExtraInfoButtons;

		setupExpandablePanel(anExtraWord, anExtraText);
		// The panel must be added before createDialog, since the created dialog is sized from the
		// pane's contents at that moment.
		addWithSpace(expandablePanel,
				anOptPane,
				SPACE_4_EXPANDABLE_PANEL);

		dialog = anOptPane.createDialog(aParent, aDialogTitle);
	}

	public static ExpandableDialog createErrorMsg(Frame parent,
			String introText,
			String detailsText) {

		JOptionPane pane = new JOptionPane(introText, JOptionPane.ERROR_MESSAGE,
				JOptionPane.DEFAULT_OPTION, null, OK_BUTTON_ARRAY, OK_BUTTON_ARRAY[0]);
		// A single copy button for the details; the array constructor wraps it into a one-element
		// array.
		JButton button = Buttons.createCopyButton(detailsText, parent, null);
		return new ExpandableDialog(parent,
				ERROR_MSG_TITLE,
				DETAILS_WORD,
				detailsText,
				OK_BUTTON_ARRAY,
				pane,
				button);
	}

	/**
	 * Unlike createErrorMsg, the caller supplies the button titles, and show() returns the index
	 * of the title pressed.
	 */
	public static ExpandableDialog createErrorMsgWithChoices(Frame parent,
			String introText,
			String detailsText,
			String[] buttonTitles) {

		return new ExpandableDialog(parent,
				ERROR_MSG_TITLE,
				JOptionPane.ERROR_MESSAGE,
				introText,
				detailsText,
				DETAILS_WORD,
				buttonTitles);
	}

	public static ExpandableDialog createErrorMsgWithMail(Frame parent,
			String introText,
			String detailsText,
			String mailAddress,
			String subject) {

		return createMsgWithMail(JOptionPane.ERROR_MESSAGE,
				ERROR_MSG_TITLE,
				parent,
				introText,
				detailsText,
				mailAddress,
				subject);
	}

	public static ExpandableDialog createMsgWithMail(int messageType,
			String dialogTitle,
			Frame parent,
			String introText,
			String detailsText,
			String mailAddress,
			String subject) {

		JOptionPane pane = new JOptionPane(introText, messageType,
				JOptionPane.DEFAULT_OPTION, null, OK_BUTTON_ARRAY, OK_BUTTON_ARRAY[0]);
		// Two extra buttons are shown under the details, the mail button first and then the copy
		// button, in this array's order.
		JButton[] buttons = {Buttons.createMailButton(mailAddress, subject,
				detailsText, null), Buttons.createCopyButton(detailsText)};

		return new ExpandableDialog(parent,
				dialogTitle,
				DETAILS_WORD,
				detailsText,
				OK_BUTTON_ARRAY,
				pane,
				buttons);
	}

	public static ExpandableDialog createWarningMsg(Frame parent,
			String introText,
			String detailsText) {

		return new ExpandableDialog(parent,
				WARNING_MSG_TITLE,
				JOptionPane.WARNING_MESSAGE,
				introText,
				detailsText,
				DETAILS_WORD,
				OK_BUTTON_ARRAY);
	}

	public static ExpandableDialog createWarningMsgWithMail(Frame parent,
			String introText,
			String detailsText,
			String mailAddress,
			String subject) {

		return createMsgWithMail(JOptionPane.WARNING_MESSAGE,
				WARNING_MSG_TITLE,
				parent,
				introText,
				detailsText,
				mailAddress,
				subject);
	}

	public static ExpandableDialog createInformationMsgWithMail(Frame parent,
			String introText,
			String detailsText,
			String mailAddress,
			String subject) {

		return createMsgWithMail(JOptionPane.INFORMATION_MESSAGE,
				"Information",
				parent,
				introText,
				detailsText,
				mailAddress,
				subject);
	}

	/**
	 * Blocks because the dialog from createDialog is modal; the result is the index into
	 * buttonTitles of the chosen value, for example titles {"Retry","Abort"} and Abort pressed
	 * returns 1.
	 */
	public int show() {
		// A disposed dialog has let go of the pane, so each later show gets a new dialog.
		if (!dialog.isDisplayable())
			dialog = optPane.createDialog(dialog.getOwner(), dialog.getTitle());
		dialog.show();
		// Disposing after each show releases the native window; the displayability check above
		// then recreates it on the next call.
		dialog.dispose();

		Object chosen = optPane.getValue();
		// A null value means the window was closed without a choice; any other value that matches
		// no title also ends as JUST_CLOSED.
		if (chosen == null)
			return JUST_CLOSED;
		else
			for (int i = 0; i < buttonTitles.length; i++)
				if (chosen.equals(buttonTitles[i]))
					return i;

		return JUST_CLOSED;
	}

	/**
	 * Wraps inner in a bordered BorderLayout panel and inserts it at child index 1 of outer, after
	 * the first child the pane's UI placed there.
	 */
	private void addWithSpace(JComponent inner, JComponent outer, Border space) {
		JPanel spacerPanel = new JPanel(new BorderLayout());
		spacerPanel.setBorder(space);
		spacerPanel.add(inner, BorderLayout.CENTER);
		outer.add(spacerPanel, EXPANDABLE_PANEL_POS);
	}

	/**
	 * Packing instead of repainting lets the dialog grow or shrink to fit the details being added
	 * or removed.
	 */
	private void repaint() {
		dialog.pack();
	}

	/**
	 * Order matters: the details panel must exist before the spacer, which copies its preferred
	 * width, and the button is added last into row 1.
	 */
	private void setupExpandablePanel(String extraWord,
			String extraText) {

		this.expandablePanelLayout = new GridBagLayout();
		this.expandablePanel = new JPanel(this.expandablePanelLayout);

		this.expandablePanel
				.setBorder(BorderFactory.createTitledBorder(extraWord));

		setupGUIDetailsPanel(extraText);
		setupGUISpacer();
		setupGUIButton();
	}

	private void setupGUIButton() {
		this.expandButton = new JButton(SHOW_BUTTON_LABEL);
		this.expandButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent aE) {
				// Constraints are set again before every add because removing a component from a
				// GridBagLayout drops its constraints.
				if (detailsVisible) {
					expandButton.setText(SHOW_BUTTON_LABEL);
					expandablePanel.remove(detailsPanel);
				} else {
					expandButton.setText(HIDE_BUTTON_LABEL);
					expandablePanelLayout.setConstraints(detailsPanel,
							EXTRAINFO_CONSTR);
					expandablePanel.add(detailsPanel);
				}
				detailsVisible = !detailsVisible;
				repaint();
			}
		});
		this.expandablePanelLayout
				.setConstraints(this.expandButton, EXPAND_BUTTON_CONSTR);

		this.expandablePanel.add(this.expandButton);
	}

	/**
	 * The details panel is built here but not added to the expandable panel; the expand button
	 * adds it on demand.
	 */
	private void setupGUIDetailsPanel(String extraText) {
		JTextArea extraInfoTextArea = new JTextArea(DETAILS_TEXT_ROWS,
				DETAILS_TEXT_COLS);
		extraInfoTextArea.setEditable(false);
		extraInfoTextArea.setText(extraText);

		this.detailsPanel = new JPanel(new BorderLayout());
		this.detailsPanel.add(new JScrollPane(extraInfoTextArea),
				BorderLayout.CENTER);
		JPanel copyButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Null array and null entries are skipped, so a factory may pass a missing button without
		// breaking the layout.
		if (extraInfoButtons != null) {
			for (int i = 0; i < extraInfoButtons.length; i++) {
				if (extraInfoButtons[i] != null) {
					copyButtonPanel.add(extraInfoButtons[i]);
				}
			}
		}
		this.detailsPanel.add(copyButtonPanel, BorderLayout.SOUTH);
	}

	private void setupGUISpacer() {
		// Example: a details panel preferred 620 pixels wide gives a spacer of 624 by 1, so
		// pressing Show does not widen the dialog sideways.
		Dimension spacerDim = this.detailsPanel.getPreferredSize();
		spacerDim.width += DETAILS_LEFT_INSET + DETAILS_RIGHT_INSET;
		spacerDim.height = SPACE_BETWEEN_ICON_AND_BUTTON;

		Component spacer = Box.createRigidArea(spacerDim);

		this.expandablePanelLayout.setConstraints(spacer, SPACER_CONSTR);

		this.expandablePanel.add(spacer);
	}
}
