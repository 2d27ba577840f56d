package com.norlator.util.xml;

/**
 * Thrown for unmatched XML tag texts.
 */

public class XmlTagTableException extends RuntimeException {
 /**
  * Unchecked and constructible only within this package.
  */
 XmlTagTableException() {
    }

    XmlTagTableException(String s) {
        super(s);
    }
}
