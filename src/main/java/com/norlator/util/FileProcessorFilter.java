package com.norlator.util;

import java.io.File;

/**
 * Use this interface in order to separate the filtering logic from the
 * processing of a file.
 * 
 */
public interface FileProcessorFilter extends FileProcessorBase {

	/**
	 * FInds out whether a file a good candidate for processing (although it is
	 * passed as a <b>file</b> and not <i>parsedresource</i> where one may have
	 * a contenttype). If the {@code VisitorcalledRecursiveDirectories} has not
	 * marked the provided file as acceptable, {@code WrappedTestFactory} does
	 * not return <i>parsedresource</i>s.
	 * 
	 * @param file
	 *            the file which shall be tested.
	 * @return true, if the {@code VisitorcalledRecursiveDirectories} may call
	 *         the handleFile(File file method on the given file.
	 */
	boolean accept(File file);
}
