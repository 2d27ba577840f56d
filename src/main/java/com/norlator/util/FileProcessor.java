package com.norlator.util;

import java.io.File;

/**
 * Implementations handle one file per process call and may delete it there.
 */
public interface FileProcessor extends FileProcessorBase {

	/**
	 * In this method can be decided, what will happen with a file. Explicitly
	 * one may delete the file with this method call late, whereas the
	 * VisitorcalledRecursiveDirectories may deal with auxiliary and secondary
	 * data.
	 * 
	 * @param file
	 *            the file to process
	 */
	void process(File file);
}
