/*
 * Turns bytes written to a stream into log messages of the level fixed at construction. Bytes
 * collect in a line buffer, and each carriage return or line feed, or an explicit flush, reports
 * the buffered text as one message. Empty lines are skipped, so a CR LF pair yields a single
 * message. Close flushes once more, and any later flush of a non-empty line throws IOException.
 */
package com.norlator.util.logging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class handles feeds lines into the logging interface for certain
 * loglevel.
 *
 */

public class MessageHandlerOutputStream extends OutputStream{

	private final int loglevel;
	private final MessageHandler messageHandler;

	private boolean closed;
	
	/**
	 * Constructor.
	 * 
	 * @param loglevel
	 * @param messageHandler
	 */
	public MessageHandlerOutputStream(int loglevel, MessageHandler messageHandler) {
		this.loglevel = loglevel;
		this.messageHandler = messageHandler;
		if (this.loglevel < LogMessageConstants.MIN_LEVEL || this.loglevel > LogMessageConstants.MAX_LEVEL) {
			throw new IllegalArgumentException("Invalid log level: "+this.loglevel+
					" check "+LogMessageConstants.class.getName()+" for valid values");
		}
		if (messageHandler == null) {
			throw new NullPointerException("The message handler should not be null!");
		}
	}

	/**
	 * Holds the text of the current line until a line break or a flush reports it.
	 */
	StringBuffer line = new StringBuffer(1024);
	
	@Override
	public void write(int b) throws IOException {
		if ((char)b == '\n' || (char)b == '\r' ) {
			flush();
		} else {
			// Each byte becomes one char by masking to 0..255, so byte 0xE9 is appended as char
			// 233, 'é'.
			line.append((char)(b & 0xFF));
		}
	}
	
	@Override
	public void flush() throws IOException {
		if (line.length() > 0) {
			report(line.toString());
			// Cleared only after a successful report; if report throws because the stream is
			// closed, the text stays buffered.
			line.setLength(0);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		for (int i=off; i < off+len; i++) {
			this.write(b[i]);
		}
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		this.write(b, 0, b.length);
	}
	

	/**
	 * 
	 * @param report String to report
	 */
	private void report(String report) throws IOException{
		if (this.isClosed()) {
			throw new IOException("Invalid state: stream already closed");
		}
		switch (loglevel) {
		case LogMessageConstants.LOG:
			messageHandler.report(new LogMessage.Log(report));
			break;
		case LogMessageConstants.HINT:
			messageHandler.report(new LogMessage.Hint(report));
			break;
		case LogMessageConstants.DEBUG:
			messageHandler.report(new LogMessage.Debug(report));
			break;
		case LogMessageConstants.WARNING:
			messageHandler.report(new LogMessage.Warning(report));
			break;
		case LogMessageConstants.ERROR:
			messageHandler.report(new LogMessage.Error(report));
			break;
		case LogMessageConstants.FAILURE:
			messageHandler.report(new LogMessage.Failure(report));
			break;
		default:
			messageHandler.report(new LogMessage.Hint(report));
		}
	}

	
	/**
	 * @return Returns the loglevel.
	 */
	public int getLoglevel() {
		return this.loglevel;
	}

	/**
	 * @return Returns the messageHandler.
	 */
	public MessageHandler getMessageHandler() {
		return this.messageHandler;
	}

	/**
	 * 
	 * @return true if the stream is closed
	 */
	public boolean isClosed() {
		return closed;
	}
	
	@Override
	public void close() throws IOException {
		// Flushes before marking the stream closed, so a last line without a line break is still
		// reported.
		this.flush();
		synchronized ( messageHandler ) {
			closed = true;	
		}
	}
}
