package com.norlator.util;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * A buffered input stream that reads ahead of its reader, as used by LimitedInputStream.
 */
public class LookAheadInputStream extends BufferedInputStream {

	/**
	 * @param is the stream to read ahead from
	 */
	public LookAheadInputStream(final InputStream is) {
		super(is);
	}
}
