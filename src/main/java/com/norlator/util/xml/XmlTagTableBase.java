package com.norlator.util.xml;

import java.util.Hashtable;

/**
 * Abstract class to translate tag-Strings into constant-type numeric tag symbols.
 *
 * NOTE:
 *      Subclassed models must completely set up _tags.
 */
public abstract class XmlTagTableBase {
    protected Hashtable _tags = null;

    /// Setup the tags at startup
    public XmlTagTableBase() {
	_tags = new Hashtable();
	// Called from the base constructor before any subclass fields are initialized, so setupTags
	// implementations must not depend on their own instance fields.
	setupTags();
    }

    public XmlTagTableBase(int tableSize) {
	_tags = new Hashtable(tableSize);
	setupTags();
    }

    /// Global method to determine which tag is meant with aTag
    public final int toTag(String aTag) throws XmlTagTableException {
	Integer i = ((Integer)_tags.get(aTag));
	if (i != null) {
	    return i.intValue();
	}
	// An unknown tag always throws, unchecked, instead of returning a default value.
	throw new XmlTagTableException("No Tag found for " + aTag);
    }

protected void addTag(String aTag, Integer i) {
	// Adding a tag a second time replaces the earlier value.
	_tags.put(aTag,i);
    }

    protected abstract void setupTags();

}
