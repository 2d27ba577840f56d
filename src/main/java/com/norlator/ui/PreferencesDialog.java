/*
 * Modal editor that shows the preference document as a tree on the left and a group pane for the
 * selected node on the right. All edits go to a deep clone of the document element; OK swaps the
 * clone into the document and hands it to Preferences.setRootNode, Cancel just discards it.
 * Restore Defaults copies each item's default text into its value inside the clone and refreshes
 * every cached pane. The static _value carries the button outcome out of the blocking constructor
 * to showPreferencesDialog.
 */
package com.norlator.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.OverlayLayout;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * PreferencesDialog - displays the users preferences as a tree structure.
 * On selection of a particular tree node a more detailed form for changing
 * the chosen preferences is displayed.
 *
 */

public class PreferencesDialog
		extends JDialog
		implements ActionListener, TreeSelectionListener
{
	/**
	 * Dialog size in pixels, used both for setSize and for centring on the parent.
	 */
	public final int WIDTH = 500;
	public final int HEIGHT = 450;

	protected Preferences _preferences;
	protected Document _document;
	protected Node _clone;

	protected JPanel _treePane = new JPanel();
	protected PreferencesTree _tree = new PreferencesTree();
	protected JLayeredPane _detailsPane = new JLayeredPane();
	/**
	 * Group panes keyed by their tree node, so each node's pane is built once and reused on later
	 * selections.
	 */
	protected Hashtable _groupPaneCache = new Hashtable();

	protected JButton _okButton = new JButton("OK");
	protected JButton _cancelButton = new JButton("Cancel");
	protected JButton _defaultsButton = new JButton("Restore Defaults");

	public static final int DEFAULT_OPTION = -1;
	public static final int OK_OPTION = 1;
	public static final int CANCEL_OPTION = 2;
	/**
	 * Static, so it is shared by all instances; it stays DEFAULT_OPTION if the window is closed
	 * without OK or Cancel.
	 */
	protected static int _value = PreferencesDialog.DEFAULT_OPTION;

	private ErrorDialog _ed = new ErrorDialog();

	public static int showPreferencesDialog(Frame parentFrame,
			Preferences prefs) {
		PreferencesDialog._value = PreferencesDialog.DEFAULT_OPTION;
		// With modal true, setVisible at the end of the constructor blocks until the dialog is
		// hidden, so _value is already set by actionPerformed when the next line reads it.
		new PreferencesDialog(parentFrame, prefs, true);
		return PreferencesDialog._value;
	}

	public PreferencesDialog(Frame parentFrame, Preferences prefs,
			boolean modal) {
		super(parentFrame, "Preferences", modal);

		// Preferences and the Nodes
		this._preferences = prefs;
		Node root = this._preferences.getRootNode();

		// the size of the dialog, centered on the parent frame
		int x = 0;
		int y = 0;
		if (parentFrame != null) {
			// Centres the dialog on the parent, for example a parent at (100,50) sized 900x650
			// gives x = 100 + 400/2 = 300 and y = 50 + 200/2 = 150; a smaller parent gives an
			// offset to the upper left.
			x = parentFrame.getLocation().x +
					(parentFrame.getSize().width - WIDTH) / 2;
			y = parentFrame.getLocation().y +
					(parentFrame.getSize().height - HEIGHT) / 2;
		}
		this.setLocation(x, y);
		this.setSize(WIDTH, HEIGHT);
		Container content = this.getContentPane();
		content.setLayout(new BorderLayout());

		// tree on the left, details on the right side
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				this._treePane, this._detailsPane);
		splitPane.setDividerSize(2);
		splitPane.setDividerLocation(125);
		content.add(splitPane, BorderLayout.CENTER);

		// Panels and tree are built only when the root is a Document; any other root leaves the
		// tree empty and _document null.
		if (root.getNodeType() == Node.DOCUMENT_NODE) {
			// construct a PreferencesTree and initialise the groupPanels
			// if successfull
			this._document = (Document) root;
			// clone the preferences, so they can be restored
			this._clone = this._document.getDocumentElement().cloneNode(true);
			this.initPanels(this._clone);
		}

		// The buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		JPanel cancelButtonInner = new JPanel(new GridLayout(1, 1));
		cancelButtonInner.add(this._cancelButton);
		buttonPanel.add(cancelButtonInner);
		JPanel defaultsButtonInner = new JPanel(new GridLayout(1, 1));
		defaultsButtonInner.add(this._defaultsButton);
		buttonPanel.add(defaultsButtonInner);
		JPanel okButtonInner = new JPanel(new GridLayout(1, 1));
		okButtonInner.add(this._okButton);
		buttonPanel.add(okButtonInner);
		content.add(buttonPanel, BorderLayout.SOUTH);

		// Listeners for the buttons
		this._defaultsButton.addActionListener(this);
		this._cancelButton.addActionListener(this);
		this._okButton.addActionListener(this);
		this.getRootPane().setDefaultButton(this._okButton);
		// show the dialog
		this.setVisible(true);
	}

	/**
	 * Requires exactly one application element below node; with zero or several, an internal error
	 * is reported and no tree is set up.
	 */
	protected void initPanels(Node node) {
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			NodeList nl = ((Element) node).getElementsByTagName("application");
			if (nl.getLength() == 1) {
				Node application = nl.item(0);

				// extract the applications name and add it to the title
				NodeList appChildren = application.getChildNodes();
				for (int i = 0; i < appChildren.getLength(); i++) {
					Node appChild = appChildren.item(i);
					// Each name and version child is appended in document order, so name "Foo"
					// then version "2" gives the title "Preferences Foo 2"; each must have a first
					// child.
					if ((appChild.getNodeType() == Node.ELEMENT_NODE) &&
							((appChild.getNodeName().equals("name") ||
							(appChild.getNodeName().equals("version"))))) {
						String s = appChild.getFirstChild().getNodeValue();
						this.setTitle(this.getTitle() + " " + s);
					}
				}

				// configure the TreePanel
				this._treePane.setLayout(new BorderLayout());
				this._treePane.add(new JScrollPane(this._tree),
						BorderLayout.CENTER);
				TreeModel tm = new PreferencesTreeModel(application);
				this._tree.setModel(tm);
				// The listener is added before row 0 is selected, so that selection already runs
				// valueChanged and shows the first group pane.
				this._tree.addTreeSelectionListener(this);
				this._tree.expandFullTree(new TreePath(tm.getRoot()), tm);
				this._tree.setSelectionRow(0);
			} else {
				this._ed.internalError("got more than one application tag in"+
					" the preferences file", this);
			}
		}

		// prepare the Layer overlay
		this._detailsPane.setLayout(new OverlayLayout(this._detailsPane));
	}

	/**
	 * Despite the name, cacheKeys enumerates the cached panes themselves, and each refreshes its
	 * display from the nodes it holds.
	 */
	public void update() {
		Enumeration cacheKeys = this._groupPaneCache.elements();
		while (cacheKeys.hasMoreElements()) {
			PreferencesGroupPane groupPanel =
				(PreferencesGroupPane) cacheKeys.nextElement();
			groupPanel.update();
		}
	}

	public void actionPerformed(ActionEvent e) {
		// OK Button
		if (e.getSource() == this._okButton) {
			try {
				// Replacing the document element with the edited clone makes setRootNode fire the
				// change and save the edited tree; a DOMException is reported but the dialog still
				// closes with OK_OPTION.
				this._document.removeChild(this._document.getDocumentElement());
				this._document.appendChild(this._clone);
				this._preferences.setRootNode(this._document);
			} catch (DOMException dome) {
				this._ed.exceptionError("actionPerformed() got a"+
					" DOMException", dome, this);
			}
			PreferencesDialog._value = PreferencesDialog.OK_OPTION;
			this.setVisible(false);
			this.dispose();
		}
		// Cancel Button
		else if (e.getSource() == this._cancelButton) {
			PreferencesDialog._value = PreferencesDialog.CANCEL_OPTION;
			this.setVisible(false);
			this.dispose();
		}
		// Defaults Button
		else if (e.getSource() == this._defaultsButton) {
			String t =
					"Are you sure?\nThis will set all preferences to its default values!";
			int response = JOptionPane.showConfirmDialog(this, t,
					"Are you sure?", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			// Zero is JOptionPane.YES_OPTION; any other answer leaves the preferences untouched.
			if (response == 0) {
				// Defaults are written into the clone only, so a later Cancel still discards them.
				NodeList prefList =
						((Element) this._clone).getElementsByTagName(
						"preference_item");
				for (int i = 0; i < prefList.getLength(); i++) {
					// extract the prefItem
					Node prefItem = prefList.item(i);
					if (prefItem.getNodeType() == Node.ELEMENT_NODE) {
						NodeList valueList =
								((Element) prefItem).getElementsByTagName(
								"value");
						// Items with no value or several value elements are skipped silently; a
						// missing or repeated default is reported as an internal error.
						if (valueList.getLength() == 1) {
							Node valueNode = valueList.item(0);
							NodeList defaultList =
									((Element) prefItem).getElementsByTagName(
									"default");
							if (defaultList.getLength() == 1) {
								Node defaultNode = defaultList.item(0);
								String defaultValue = defaultNode.getTextContent();
								// An empty value element has no text child, so one is added before
								// its text is set to the default.
								if (valueNode.getFirstChild() == null)
									valueNode.appendChild(this._document.createTextNode(""));
								valueNode.getFirstChild().
										setNodeValue(defaultValue);
							} else {
								this._ed.internalError(
										"no default specified for preference"+
										" item " + prefItem, this);
							}

						}
					}
				}
				// Refreshes every cached pane so the visible fields show the restored defaults.
				this.update();
			}
		}
	}

	/**
	 * on selection of a tree node the corresponding <code>
	 * PreferencesGroupPane</code> is retrieved from the cache. If there is no
	 * instance of the requested <code>PreferencesGroupPane</code>, a new one is
	 * created (and cached).
	 *
	 * @param tse detailed information about the selected tree node
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		Object sel = this._tree.getLastSelectedPathComponent();
		// Only DOM nodes get a pane; a new one is added at the default layer, cached, then moved
		// to front and the dialog revalidated to show it.
		if (sel instanceof Node) {
			PreferencesGroupPane panel =
				(PreferencesGroupPane) this._groupPaneCache.get(sel);
			if (panel == null) {
				panel = new PreferencesGroupPane((Node) sel);
				this._detailsPane.add(panel, JLayeredPane.DEFAULT_LAYER);
				this._groupPaneCache.put(sel, panel);
			}
			this._detailsPane.moveToFront(panel);
			this.validate();
		}
	}

}
