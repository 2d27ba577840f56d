/*
 * Compares two directories of jar files by the .class entries inside them. main checks the
 * arguments, then lists the first directory with a filter whose accept does all the work. For each
 * name it collects the class entries of that jar and, if a file of the same name exists in the
 * second directory, collects that one too, printing the removed or added classes when the counts
 * differ. Totals pile up in a shared Sums object and are printed at the end.
 */
package com.norlator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Compare ttcn-3 build directories for module jars.
 * Output is based on the number of entries.
 */
public class ModuleJarDiff {

	public static void main(final String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: <command> <ttcn3build-dir old> <ttcn3build-dir new>");
			// Exit code 2 means wrong usage, and 1 means a path is not a directory.
			System.exit(2);
		}

		final File dir1, dir2;
		dir1 = new File(args[0]);
		dir2 = new File(args[1]);
		if (!dir1.isDirectory()) {
			System.err.println(dir1 + " is not a directory");
			System.exit(1);
		}
		if (!dir2.isDirectory()) {
			System.err.println(dir2 + " is not a directory");
			System.exit(1);
		}
		// A holder object is needed because the anonymous filter cannot assign to local variables
		// of main.
		final Sums sums = new Sums();
		dir1.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				try {
					TreeSet<String> entries1;
					entries1 = collectEntries(dir, name);
					// The old total covers every jar in the first directory, but the new total
					// only covers jars also found there, so jars only in the second directory are
					// never counted.
					sums.entriesSum1 += entries1.size();
					TreeSet<String> entries2 = null;
					if ((new File(dir2, name)).exists()) {
						entries2 = collectEntries(dir2, name);
						// Only the counts are compared, so a jar with different class names but
						// the same count prints nothing.
						if (entries1.size() != entries2.size()) {
							System.out.println(
									name + "\n" +
									" old: " + entries1.size() + " new: " + entries2.size() + "\n" +
									((entries1.size() > entries2.size()) ?
										" removed classes:\n  " + StringUtil.join(new TreeSet<String>(SetUtil.subtract(entries1, entries2)), "\n  ") :
										" added classes:\n  " + StringUtil.join(new TreeSet<String>(SetUtil.subtract(entries2, entries1)), "\n  ")
									));
						}
						sums.entriesSum2 += entries2.size();
					}
				} catch (IOException e) {
					// accept cannot throw a checked exception, so the IOException is wrapped.
					throw new RuntimeException(e);
				}
				// Returning false keeps every name out of the array that list returns, which is
				// ignored anyway.
				return false;
			}

			protected TreeSet<String> collectEntries(File dir, String name) throws IOException {
				final TreeSet<String> entries = new TreeSet<String>();
				JarInputStream jar = null;
				try {
					jar = new JarInputStream(new FileInputStream(new File(dir, name)));
					JarEntry entry;
					while ((entry = jar.getNextJarEntry()) != null) {
						if (entry.getName().endsWith(".class")) {
							entries.add(entry.getName());
						}
						jar.closeEntry();
					}
				} finally {
					if (jar != null) {
						try {
							jar.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return entries;
			}
		});
		System.out.println(sums);
	}

	private static class Sums {
		int entriesSum1;
		int entriesSum2;

		@Override
		public String toString() {
			return "old entries: " + entriesSum1 + "\n" +
			"new entries: " + entriesSum2;
		}
	}
}
