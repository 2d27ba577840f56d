package com.norlator.ui;

import com.norlator.util.Util;
import com.norlator.util.xml.XmlHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Class for loading and saving of Preferences.
 *
 */

public class Preferences {
	/**
	 * Read once, when the class loads.
	 */
	private static final String USER_HOME = System.getProperty("user.home");
	public static final String PREF_REFERENCE_IDENTIFICATION =
		"-//NORLATOR//DTD PREFERENCES//1.0";

	public static final String PREF_DTD_FILENAME = "preferences.dtd";
	public transient Vector _propertyListeners;
	protected XmlHandler _xmlHandler = new XmlHandler(PREF_REFERENCE_IDENTIFICATION, PREF_DTD_FILENAME, Preferences.class);
	protected Node _prefs;

	public static final String SEPARATOR = File.separator;

	/**
	 * Constructor for the <code>Preferences</code> object. If there is already
	 * a preferences file in the user's home directory, this one is loaded.
	 * Otherwise a default preferences file is loaded from the resources.
	 *
	 * @param prefFile filename of the preference file (without any path
	 * information)
	 * @param defaultLoaction default location of the preference file (including
	 * potential path information)
	 */
	public Preferences(String prefFile, String defaultLoaction) {
		this(prefFile, defaultLoaction, Preferences.class);
	}

	/**
	 * Constructor for the <code>Preferences</code> object. If there is already
	 * a preferences file in the user's home directory, this one is loaded.
	 * Otherwise a default preferences file is loaded from the resources.
	 *
	 * @param prefFile filename of the preference file (without any path
	 * information)
	 * @param defaultLoaction default location of the preference file (including
	 * potential path information)
	 * @param context reference to the context (class) where this preference is
	 * used
	 */
	public Preferences(String prefFile, String defaultLoaction, Class context) {
		// A file in the home directory takes precedence. Otherwise the bundled default is loaded
		// and the handler is pointed at the home-directory URL, so the first save creates the
		// user's own file.
		String prefDir = USER_HOME;
		try {
			// Strings to Files and Files to URLs seems to be some work...
			URL prefUrl = new URL("file", "", Util.filenameToURI(prefDir
					+ SEPARATOR + prefFile));
			if (Util.URLToFile(prefUrl).exists()) {
				this._prefs = this._xmlHandler.load(prefUrl);
			} else {
				this._prefs = this._xmlHandler.load(Util.fetchResource(prefFile,
							defaultLoaction, context));
				this._xmlHandler.setUrl(prefUrl);
			}
		} catch (XmlHandler.UnsupportedVersionException uve) {
			(new ErrorDialog()).exceptionError("loadPreferences() got an"+
				" UnsupportedVersionException",	uve, this);
		} catch (MalformedURLException murle) {
			(new ErrorDialog()).exceptionError("loadPreferences() got an"+
				" MalformedURLException",	murle, this);
		}
	}

	/**
	 * Sets a preference. Identified by the identifier of the preference and the
	 * new preference value.
	 *
	 * @param key unique id of a preference setting
	 * @param value new value for this preference setting
	 * @exception PreferenceChangeException if the preference node could not be changed
	 */
	public void setPreference(String key, String value)
			throws PreferenceChangeException {
		try {
			Node prefNode = PreferencesHandler.getPreferenceNode(this, key);
			prefNode.setNodeValue(value);
			// Re-sets the same root, which notifies listeners with old and new equal and writes
			// the file. This custom fire does not suppress equal values.
			setRootNode(this._prefs);
		} catch (DOMException dome) {
			throw new PreferenceChangeException(dome.getMessage());
		}
	}

	public void setRootNode(Node root) {
		// Listeners run before the field changes, so getRootNode still returns the old root during
		// the event. root must be a Document, or the save cast fails.
		this.firePropertyChange("preferences", this._prefs, root);
		this._prefs = root ;
		// write the new preferences to file
		this._xmlHandler.save((Document) this._prefs);
	}

	public Node getRootNode() {
		return this._prefs;
	}

	/**
	 * Add a PropertyChangeListener
	 *
	 * @param listener The PropertyChangeListener to be added
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		if (this._propertyListeners == null) {
			this._propertyListeners = new Vector();
		}
		// Removing first prevents duplicate entries. Re-adding an existing listener moves it to
		// the end of the notification order.
		this._propertyListeners.removeElement(listener);
		this._propertyListeners.addElement(listener);
	}

	/**
	 * Remove a PropertyChangeListener
	 *
	 * @param listener The PropertyChangeListener to be removed
	 */
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		if (this._propertyListeners == null) {
			return;
		}
		this._propertyListeners.removeElement(listener);
	}

	/**
	 * Report a property change to registered listeners.
	 *
	 * @param propertyName The programmatic name of the property that was changed.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		// Null means no listener was ever added.
		if (this._propertyListeners == null) {
			return;
		}
		PropertyChangeEvent evt = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		for (int i = 0; i < this._propertyListeners.size(); i++) {
			PropertyChangeListener target = (PropertyChangeListener)this._propertyListeners.elementAt(i);
			target.propertyChange(evt);
		}
	}

}
