package com.norlator.util;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Stack;

/**
 * here we gather some static functions around the file path pitfalls.
 * Beware; this class handles the paths only abstractly, so symbolic
 * link issues are not accounted for.
 */
public class FilePathUtil {

	public static final String DIRECTORY_UP = ".."; //$NON-NLS-1$

	public static final String DIRECTORY_THIS = "."; //$NON-NLS-1$

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * These exceptions carry no message and no cause.
	 */
	public static class FilePathUtilException extends Exception {

	}

	public static class NoRelativePathException extends FilePathUtilException {

	}

	public static class BadArgumentException extends FilePathUtilException {

	}

	/**
	 * @param basePath
	 *            a path; which marks the base for the relative path
	 * @param absolutePath
	 *            an absolute path, which we want to translate
	 * @return the relative path from <b>basePath</b> to <b>absolutePath</b>
	 * @throws NoRelativePathException
	 *             if no relative path could be found - the files describe
	 *             somehow different partial file systems
	 */
	public static String getRelativePathString(String basePath,
			String absolutePath) throws NoRelativePathException {
		File baseFile = new File(basePath);
		File targetFile = new File(absolutePath);
		return getRelativePathString(baseFile, targetFile);
	}

	/**
	 * @param baseFile
	 *            a file object; which marks the base for the relative path
	 * @param absoluteFile
	 *            a file object, which we want to translate
	 * @return the relative path from <b>baseFile</b> to <b>absoluteFile</b>
	 * @throws NoRelativePathException
	 *             if no relative path could be found - the files describe
	 *             somehow different partial file systems
	 */
	public static String getRelativePathString(File baseFile, File absoluteFile)
			throws NoRelativePathException {
		// Both paths become root-first name arrays compared element by element with equals, so
		// names differing only in case count as different.
		String[] base = file2StringArray(baseFile);
		String[] target = file2StringArray(absoluteFile);
		String[] relative = getRelativeStringArray(base, target);
		return stringArray2FileString(relative);
	}

	/**
	 * @param baseFile
	 * @param absoluteFile
	 * @return A file object, that is a relative path.
	 * @throws NoRelativePathException 
	 *            when the paths don't share a common sub path
	 */
	public static File getRelativePath(File baseFile, File absoluteFile)
			throws NoRelativePathException {
		return new File(getRelativePathString(baseFile, absoluteFile));
	}

	/**
	 * @param baseFile
	 * @param relativeFile
	 * @return An absolute file object; resulting from appending the relative
	 *         path to the base. E.g. "/home/user/repos" and ".." => "/home/user".
	 * @throws BadArgumentException 
	 */
	public static File resolveRelativePath(File baseFile, File relativeFile) throws BadArgumentException {
		// Both arguments must be non-null and the second must be relative; anything else throws
		// BadArgumentException.
		if (baseFile != null && relativeFile != null
				&& ! relativeFile.isAbsolute()) {
			File f1 = new File(baseFile, relativeFile.getPath());
			File f2 = null;
			try {
				// getCanonicalFile resolves . and .. and may follow symbolic links; an IOException
				// becomes BadArgumentException without its cause.
				f2 = f1.getCanonicalFile();
				return f2;
			} catch (IOException e) {
				throw new BadArgumentException();
			}			
		} else {
			throw new BadArgumentException();
		}
	}

	public static File resolveRelativePath(String baseString,
			String relativeString) throws BadArgumentException {
		// new File(null) throws NullPointerException, so null strings fail before the checks of
		// the File overload.
		return resolveRelativePath(new File(baseString), new File(
				relativeString));
	}

	/**
	 * @param base
	 * @param target
	 * @return the element wise transformation from the <b>base</b> to normalized
	 *         the relative <b>target</b> (via ..), i.e. given the files <br>
	 *         <i>/home/user/path/</i> <br>
	 *         <i>/home/user/dir/file.txt</i> <br>
	 *         the element wise healing will give {@code ../../dir/file.txt} <br>
	 *         (not {@code .../../path/../dir/file.txt}) <br>
	 *         dots are not treated like links (as unix or windows does).
	 *         Therefore you will get false results of {@code base}, target
	 *         would refer to linked locations (which is of course wrong) Links
	 *         have to be dereferenced BEFORE calling this method.
	 * @throws NoRelativePathException
	 *             if there is no way to get from <b>base</b> to <b>target</b>
	 */
	private static String[] getRelativeStringArray(String[] base,
			String[] target) throws NoRelativePathException {
		// FIXME: this method overwrites the abstraction to "nixes"!!!
		String[] common = commonPath(base, target);
		// have to go up in base, until we reach the common path
		String[] p1 = pathUp(base, common);
		// take the rest from the target
		String[] p2 = pathDown(common.length, target);
		// Example: base /home/user/path and target /home/user/dir/file.txt give [..] plus [dir,
		// file.txt]; when base equals the common path the first part is [.] instead.
		return StringArrays.concatArrays(p1, p2);
	}

	/**
	 * @param lengthOfStartPath
	 *            a simply number
	 * @param longerPath
	 *            a string array, representing a file path
	 * @return the subset array of <b>longerPath</b>, that starts with element
	 *         number <b>lengthOfStartPath</b>. As this method is solely used in
	 *         {@code getRelativeStringArray} for "down" it may be anonymous.
	 */
	private static String[] pathDown(int lengthOfStartPath, String[] longerPath) {
		// FIXME: this method overwrites the abstraction to "nixes"!!!
		int lengthOfDownPath = longerPath.length - lengthOfStartPath;
		// lengthOfStartPath is the common length, which never exceeds longerPath.length, so the
		// length here is never negative.
		String[] path = new String[lengthOfDownPath];
		// copy the stuff
		System.arraycopy(longerPath, lengthOfStartPath, path, 0,
				lengthOfDownPath);
		return path;
	}

	/**
	 * @param from
	 *            a string array, representing a path
	 * @param to
	 *            maybe a path as well (or the same)
	 * @return a string array, which represents the same directory as "..", or
	 *         the same directory as ".", if from and to are the same
	 */
	private static String[] pathUp(String[] from, String[] to) {
		// FIXME: this method overwrites the abstraction to "nixes"!!!
		String[] path = null;
		int lengthDiff = from.length - to.length;
		// A base no deeper than the common path needs no step up, which is written as a single
		// current-directory element.
		if (lengthDiff <= 0) {
			path = new String[] { DIRECTORY_THIS };
		} else {
			path = new String[lengthDiff];
			Arrays.fill(path, DIRECTORY_UP);
		}
		return path;
	}

	/**
	 * @param pathA
	 *            a path represented by a string array
	 * @param pathB
	 *            another path
	 * @return the common subpath, as an array in the order the elements are in
	 *         <b>pathA</b>.
	 * @throws NoRelativePathException
	 *             if there is no common path.
	 */
	private static String[] commonPath(String[] pathA, String[] pathB)
			throws NoRelativePathException {
		int commonParts = 0;
		// compare elements, until there is a difference
		for (int i = 0; i < pathA.length && i < pathB.length; i++) {
			// Element 0 is the root, so paths with different roots, or a relative and an absolute
			// path, share nothing.
			if (pathA[i].equals(pathB[i])) {
				commonParts++;
			} else {
				break;
			}
		}
		// if there is no common pre-path, throw ex
		if (commonParts == 0) {
			// At least the first element must match, or no relative path exists.
			throw new NoRelativePathException();
		}
		String[] common = new String[commonParts];
		// filter them out
		for (int j = 0; j < commonParts; j++) {
			common[j] = pathA[j];
		}
		return common;
	}

	/**
	 * @param f
	 *            a real file object
	 * @return a string representation of this object
	 */
	private static String[] file2StringArray(File f) {
		// FIXME: this method overwrites the abstraction and makes all paths
		// "nix"
		Stack s = new Stack();
		String name = f.getName();
		// Example: /home/user/a.txt becomes [/, home, user, a.txt]; a relative a/b becomes [a, b].
		s.push(getNameOfFile(f));
		// iterate up through the paths
		for (File runner = f.getParentFile(); runner != null
				&& ! EMPTY_STRING.equals(name); runner = runner.getParentFile()) {
			// The walk stops when there is no parent or the name read last was empty, meaning a
			// root was already pushed.
			name = runner.getName();
			// push the elements, in order to have them backwards as a stack
			s.push(getNameOfFile(runner));
		}
		// now get them into one array in the order
		int pathLength = s.size();
		String[] f2 = new String[pathLength];
		for (int i = 0; i < pathLength; i++) {
			// Popping reverses the push order, putting the root first.
			f2[i] = (String) s.pop();
		}
		return f2;
	}

	/**
	 * N.b., "root" directories (no slash, in Unix) at least initially return
	 * the empty string as their name.
	 * 
	 * @param f a directory (assumed)
	 * @return for f == .../a/b/c, "c"
	 */
	private static String getNameOfFile(File f) {
		// A root has an empty name, so its path, such as / or a drive root on Windows, stands in
		// for it.
		String name = f.getName();
		// deal with Windows
		return EMPTY_STRING.equals(name) ? f.getPath() : name;
	}

	/**
	 * @param s
	 *            a path represented by a string array
	 * @return the path as a file object.
	 */
	private static File stringArray2File(String[] s) {
		return new File(stringArray2FileString(s));
	}

	/**
	 * @param s
	 *            a path represented by a string array
	 * @return the path as a string
	 */
	private static String stringArray2FileString(String[] s) {
		// FIXME: wrong pathseparators (linux+windows) could make explode
		if (s == null) {
			return EMPTY_STRING;
		}

		// Joined with the platform separator, so the result uses backslashes on Windows.
		return StringArrays.array2String(s, File.separator, false);
	}


}
