/*
 * Writes characters encoded as UTF-8 to a stream. The File, FileDescriptor and parent/child
 * constructors open a FileOutputStream, wrap it in a BufferedOutputStream through the protected
 * constructor, then reach the UTF-8 constructor. Constructors that take another charset or encoder
 * throw UnsupportedOperationException.
 */
package com.norlator.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class UTF8Writer extends OutputStreamWriter {
    private static final String ERROR_MSG = "Encoding cannot be changed. Defaults to UTF-8";

    /**
     * Looks up UTF-8 by name among the available charsets.
     */
    public UTF8Writer(OutputStream out) {
        super(out, Charset.availableCharsets().get("UTF-8"));
    }

    /**
     * Adds buffering, so output may stay in memory until flush or close.
     */
    protected UTF8Writer(FileOutputStream out) {
        this(new BufferedOutputStream(out));
    }

    public UTF8Writer(File outputFile) throws FileNotFoundException {
        this(new FileOutputStream(outputFile));
    }

    /**
     * With append true, writing starts at the end of the existing file.
     */
    public UTF8Writer(File outputFile, boolean append)
    throws FileNotFoundException {
        this(new FileOutputStream(outputFile, append));
    }

    public UTF8Writer(FileDescriptor fd) {
        this(new FileOutputStream(fd));
    }

    public UTF8Writer(String parent, String child)
    throws FileNotFoundException {
        this(new File(parent, child));
    }

    /**
     * The superclass constructor runs first, so the exception is thrown after it and no instance
     * is returned.
     */
    public UTF8Writer(OutputStream out, String charsetName)
    throws UnsupportedEncodingException {
        super(out, charsetName);
        throw new UnsupportedOperationException(ERROR_MSG);
    }

    public UTF8Writer(OutputStream out, Charset cs) {
        super(out, cs);
        throw new UnsupportedOperationException(ERROR_MSG);
    }

    public UTF8Writer(OutputStream out, CharsetEncoder enc) {
        super(out, enc);
        throw new UnsupportedOperationException(ERROR_MSG);
    }

}
