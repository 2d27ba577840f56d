/*
 * Prints text to a PrintStream, standard output by default, and puts the current indent in spaces
 * before the first text of each line. currentLine mirrors what has been written since the last
 * newline, and print and println use it to detect the start of a line.
 */
package com.norlator.util.format;

import java.io.PrintStream;

public class PrettyPrinter {

	protected final static String LINE_SEPARATOR = System.getProperty("line.separator");
	protected PrintStream os = System.out;
	protected StringBuffer currentLine = new StringBuffer();
	/**
	 * Measured in spaces; inc and dec change it by 2. It is not bounded below, and a negative
	 * value prints no padding.
	 */
	private int indent;
	private final static int SHIFT_WIDTH = 2;

	public PrettyPrinter() {
		this.indent = 0;
	}
	
	public PrettyPrinter(PrintStream os) {
		this();
		this.os = os;
	}

	public StringBuffer getCurrentLine() {
		return this.currentLine;
	}

	public void dec() {
		this.indent -= SHIFT_WIDTH;
	}

	public void inc() {
		this.indent += SHIFT_WIDTH;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public int getIndent() {
		return this.indent;
	}

	public boolean atBegin() {
		boolean atBegin;
		if (this.currentLine.length() == 0) {
			atBegin = true;
		} else {
			atBegin = false;
		}
		return atBegin;
	}

	public void print(String o) {
		if (atBegin()) {
			printSpaces(this.indent);
		}
		this.os.print(o);
		this.currentLine.append(o);
		int lastIndex;
		// Keeps only the text after the last newline, so printing "c\nd" onto "ab" leaves "d".
		// Text ending in "\n" empties the line, so the next print indents.
		if ((lastIndex = this.currentLine.lastIndexOf("\n")) > -1) {
			this.currentLine = new StringBuffer(this.currentLine.substring(lastIndex + 1));
		}
	}

	public void print(char c) {
		print(c + "");
	}
	
	public void println() {
		this.os.println();
		if (this.currentLine.length() > 0) {
			this.currentLine = new StringBuffer();
		}
	}

	public void println(String o) {
		print(o);
		println();
	}

	public void printSpaces(int count) {
		for (int i = 0; i < count; i++) {
			this.os.print(" ");
			this.currentLine.append(" ");
		}
	}

	public PrintStream getOutputStream() {
		return os;
	}

}
