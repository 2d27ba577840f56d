/*
 * Builds zip archives incrementally and reads or unpacks existing ones. An instance writes every
 * entry into a sibling ".part" file through one ZipOutputStream. closeZipOutputStream then
 * finishes that stream and moves the part file onto the target, so the target changes only at that
 * step. The static helpers work on archives by path: zipping a single file, listing or opening
 * entries, and extracting with a check that each entry lands inside the destination. Streams
 * returned by getZipEntry keep their ZipFile open in a shared static map until they are passed to
 * closeStream. FileIntoZipMover feeds files or directories into an instance and then deletes the
 * originals.
 */
package com.norlator.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/**
	 * Open stream onto the part file; closeZipOutputStream sets it to null, and each add method
	 * reopens it through initZippedOut when it finds null.
	 */
	private ZipOutputStream zippedOut = null;
	private File outFile = null;
	/**
	 * Target path plus ".part", e.g. "/out/a.zip" gives "/out/a.zip.part"; all entries go here
	 * until closeZipOutputStream.
	 */
	private String partOutFile;
	/**
	 * Static, so shared by all callers: it maps each stream handed out by getZipEntry to the
	 * ZipFile it reads from, so closeStream can close that archive too.
	 */
	private static Map<InputStream, ZipFile> inputStreamMap = new HashMap<InputStream, ZipFile>();

	/**
	 * The part file is opened at once, so constructing an instance creates or truncates it even if
	 * nothing is ever added.
	 */
	public ZipUtil(File outputZipFile) throws FileNotFoundException {
		this.outFile = outputZipFile;
		this.partOutFile = outFile.getAbsolutePath() + ".part";
		initZippedOut();
	}

	/**
	 * Writes an archive holding one entry named after src's last path component; dest is
	 * overwritten, and both streams are closed even if copying fails.
	 */
	public static void zipFile(File src, File dest) throws IOException {
		byte[] buf = new byte[1024];
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(dest));
		try {
			InputStream in = new FileInputStream(src);
			try {
				ZipEntry entry = new ZipEntry(src.getName());
				out.putNextEntry(entry);
				int len = 0;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}				
			} finally {
				in.close();
			}
			out.closeEntry();
		} finally {
			out.close();
		}
	}
	
	/**
	 * The ZipFile stays open after return because the stream reads from it; the caller must
	 * release both through closeStream. When no entry has that name, null is returned and stored
	 * as a map key.
	 */
	public static InputStream getZipEntry(String entryNmae, String zipName) throws IOException {
		InputStream inputStream = null;
		ZipFile zipFile = null;
		zipFile = new ZipFile(zipName);
		ZipEntry entry = zipFile.getEntry(entryNmae);
		if (entry != null) {
			inputStream = zipFile.getInputStream(entry);
		} 
		inputStreamMap.put(inputStream, zipFile);
		return inputStream;
	}
	
	/**
	 * Looks up the owning ZipFile, closes it and then the stream; the finally block drops the map
	 * entry even if a close throws.
	 */
	public static void closeStream(InputStream inputStream) throws IOException {
		try {
			ZipFile zipFile = inputStreamMap.get(inputStream);
			if (zipFile != null) {
				zipFile.close();
			}
			inputStream.close();
		} finally {
			inputStreamMap.remove(inputStream);
		}
	}
	
	/**
	 * Scans every entry and keeps overwriting the result, so with several matches the last one in
	 * enumeration order wins; null if none ends with entryEnd.
	 */
	public static String getFileNameFromZip(String zipName, String entryEnd) throws IOException {
		ZipFile zipFile = null;
		String fileNameFound = null;
		zipFile = new ZipFile(zipName);
		try {
			Enumeration e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String file = zipEntry.getName();
				if (file.endsWith(entryEnd)) {
					fileNameFound = file;
				}
			}
		} finally {
			zipFile.close();
		}			
		return fileNameFound;
	}
	
	/**
	 * Unlike getFileNameFromZip, every matching name is collected in enumeration order; an empty
	 * list means no match.
	 */
	public static List<String> getFileNamesFromZip(String zipName, String entryEnd)
			throws IOException {
		ZipFile zipFile = null;
		zipFile = new ZipFile(zipName);
		try {
			List<String> fileNames = new ArrayList<String>();
			Enumeration e = zipFile.entries();
			while (e.hasMoreElements()) {
				ZipEntry zipEntry = (ZipEntry) e.nextElement();
				String file = zipEntry.getName();
				if (file.endsWith(entryEnd)) {
					fileNames.add(file);
				}
			}
			return fileNames;
		} finally {
			zipFile.close();
		}	
	}
	
	/**
	 * Only the file's last name component becomes the entry name, so the directory part is
	 * dropped. The entry holds the UTF-8 header, the file bytes, then the UTF-8 footer. The entry
	 * is left open; the next putNextEntry or closing the stream finishes it.
	 */
	public void addZipEntry(String fileName, String header, String footer) throws IOException, FileNotFoundException {
		fileName = FileUtil.ensureOSConformantPathSeparators(fileName);
		BufferedInputStream in = null;
		in = new BufferedInputStream(new FileInputStream(fileName));
		try {
		if (zippedOut == null) {
			initZippedOut();
		}
		String shortFileName = new File(fileName).getName();
		shortFileName = ensureZipConformatPathSeparators(shortFileName);
		ZipEntry zipEntry = new ZipEntry(shortFileName);
		zippedOut.putNextEntry(zipEntry);
	
		if (header != null) {
			byte[] headerBytes = header.getBytes("UTF-8");
			zippedOut.write(headerBytes, 0, headerBytes.length);
		}
	
		byte[] bytebuf = new byte[1024];
		int len;
		while ((len = in.read(bytebuf, 0, bytebuf.length)) != -1) {
			zippedOut.write(bytebuf, 0, len);
		}
	
		if (footer != null) {
			byte[] footerBytes = footer.getBytes("UTF-8");
			zippedOut.write(footerBytes, 0, footerBytes.length);
		}
		} finally {
			in.close();
		}
		zippedOut.flush();
	}

	/**
	 * Writes content as UTF-8 under name, which may contain directories; the entry stays open
	 * until the next entry or the close.
	 */
	public void addZipEntry(String name, String content) throws IOException,
			FileNotFoundException {
		if (zippedOut == null) {
			initZippedOut();
		}
		enqueueZipEntry(name);
		byte[] contentBytes;
		contentBytes = content.getBytes("UTF-8");
		zippedOut.write(contentBytes, 0, contentBytes.length);
		zippedOut.flush();
	}

	/**
	 * Starting a new entry on a ZipOutputStream also closes any entry still open, which is what
	 * lets the methods that leave entries open be mixed with the others.
	 */
	private void enqueueZipEntry(String fileName) throws IOException {
		fileName = ensureZipConformatPathSeparators(fileName);
		ZipEntry zipEntry = new ZipEntry(fileName);
		zippedOut.putNextEntry(zipEntry);
	}
	
	/**
	 * Unlike the other add methods, this closes its entry after copying the file bytes.
	 */
	public void addFileAsZipEntry(String name, File file) 
			throws IOException, FileNotFoundException {
		if (zippedOut == null) {
			initZippedOut();
		}
		enqueueZipEntry(name);

		// add content of file:
		FileInputStream input = new FileInputStream(file);
		try {
		byte[] buf = new byte[1024];
		int i = 0;
		while ((i = input.read(buf)) != -1) {
			zippedOut.write(buf, 0, i);
		}
		} finally {
			input.close();
		}
		zippedOut.closeEntry();
		zippedOut.flush();
	}

	/**
	 * FileOutputStream without append truncates, so reopening after closeZipOutputStream starts a
	 * fresh archive in the part file.
	 */
	private void initZippedOut() throws FileNotFoundException {
		zippedOut = new ZipOutputStream(new BufferedOutputStream(
				new FileOutputStream(this.partOutFile)));
	}

	/**
	 * Add the content of a directory to the zip file.
	 * 
	 * @param directory
	 *            The directory to zip
	 * @param zipWithRelativeDirs
	 *            if true only the content of the given directory is added;
	 *            otherwise the name of the given directory will be the name
	 *            of the top level directory in the zip archive.
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void zipDirectory(File directory, boolean zipWithRelativeDirs)
			throws IOException, FileNotFoundException {
		zipDirectory(directory, zipWithRelativeDirs ? directory : directory
				.getAbsoluteFile().getParentFile());
	}

	/**
	 * Recurses depth-first. Every file's entry name is its absolute path with top2DirAdd's
	 * absolute path and one separator removed. list() returns null for a non-directory or on an
	 * I/O error, and then nothing is added. Empty directories produce no entries.
	 */
	private void zipDirectory(File directory, File top2DirAdd)
			throws IOException, FileNotFoundException {
		String[] files = directory.list();
		if (files == null) {
			return;
		}
		// Example: top2DirAdd "/data" (length 5) and file "/data/reports/a.txt" give substring(6)
		// = "reports/a.txt"; zipWithRelativeDirs true makes top2DirAdd "/data/reports", giving
		// "a.txt".
		int toRemove = top2DirAdd.getAbsolutePath().length();
		for (int i = 0; i < files.length; i++) {
			File element = new File(directory, files[i]);
			if (element.isDirectory()) {
				zipDirectory(element, top2DirAdd);
			} else {
				String entryName = element.getAbsolutePath();
				entryName = entryName.substring(toRemove + 1);
				addFileAsZipEntry(entryName, element);
			}
		}
	}

	/**
	 * Add a directory with all its files and subdirectories to the zip file,
	 * using the name of the directory as top level directory in the archive.
	 * 
	 * @param directory
	 *            The directory to zip
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void zipDirectory(File directory) throws IOException,
			FileNotFoundException {
		zipDirectory(directory, false);
	}

	/**
	 * Must be called once after the last add. It finishes the archive, then either replaces an
	 * existing target or renames the part file; after copying, the part file is left on disk.
	 */
	public void closeZipOutputStream() throws IOException {
		zippedOut.flush();
		zippedOut.close();
		zippedOut = null;
		if (outFile.exists() && (!outFile.delete())) {
			// Delete failed: copy it
			try {
				FileUtil.copyFile(new File(partOutFile), outFile);
			} catch (IOException e) {
				throw new IOException("Could not copy " + partOutFile + " to "
						+ outFile + ".", e);
			}
		} else {
			// Target absent or deleted: rename part file into outFile
			if (!new File(partOutFile).renameTo(outFile)) {
				throw new IOException("Could not rename " + partOutFile
						+ " to " + outFile);
			}
		}
	}

	/**
	 * Only backslashes are changed to "/"; other characters and leading separators are kept as
	 * given.
	 */
	public static String ensureZipConformatPathSeparators(String fileName) {
		String withSlashes = fileName.replace('\\', '/');
		return withSlashes;
	}

	/**
	 * A null destinationDirectory resolves both the root and each entry against the current
	 * directory.
	 */
	public static void extractFilesFromZip(File cmlArchive, String destinationDirectory) throws IOException {
		ZipFile zipFile = new ZipFile(cmlArchive);
		try {
			// entries must not be written outside of the destination directory
			String destinationRoot = new File(destinationDirectory == null ? "" : destinationDirectory)
					.getCanonicalPath();
			// The trailing separator stops a sibling such as "/tmp/outside" from passing as inside
			// "/tmp/out".
			String destinationPrefix = destinationRoot.endsWith(File.separator) ? destinationRoot
					: destinationRoot + File.separator;
			Enumeration zipEntries = zipFile.entries();
			while (zipEntries.hasMoreElements()) {
				ZipEntry nxtEntry = (ZipEntry) zipEntries.nextElement();
				if (nxtEntry != null) {
					String zipEntryName = nxtEntry.getName();
					zipEntryName = FileUtil.ensureOSConformantPathSeparators(zipEntryName);
					File entryFile = new File(destinationDirectory,
							zipEntryName);
					String entryPath = entryFile.getCanonicalPath();
					// Canonical paths resolve ".." and links, so an entry "../x" under "/tmp/out"
					// becomes "/tmp/x", fails both tests, and aborts extraction with an
					// IOException; files already written stay.
					if (!entryPath.equals(destinationRoot) && !entryPath.startsWith(destinationPrefix)) {
						throw new IOException("Zip entry outside of destination directory: " + zipEntryName);
					}
					// Parents are created for every entry, so entries whose directories have no
					// entry of their own still extract.
					File entryFileDirectory = entryFile.getAbsoluteFile().getParentFile();
					entryFileDirectory.mkdirs();
					if (!nxtEntry.isDirectory()) {
                        InputStream is = zipFile.getInputStream(nxtEntry);
                        FileUtil.copyFileToDir(is, entryFile.getAbsolutePath());
                        is.close();
					}
				}
			}
		} finally {
			zipFile.close();
		}
		
	}

	/**
	 * Inner class, so creating one needs an enclosing ZipUtil, though it writes to the toZip
	 * instance it is given.
	 */
	public class FileIntoZipMover implements FileProcessor {
		private ZipUtil toZip;
		private String extension;

		public FileIntoZipMover(ZipUtil zipUtil, String extension) {
			this.toZip = zipUtil;
			this.extension = extension;
		}

		public FileIntoZipMover(ZipUtil zipUtil) {
			this.toZip = zipUtil;
		}

		@Override
		public void process(File file) {
			String origFileName = getFileName(file);
			// A null extension, as set by the one-argument constructor, accepts every file; the
			// test is on the name FileUtil derives from the absolute path.
			if ((this.extension == null) || origFileName.endsWith(this.extension))
				moveFileIntoZip(file);
		}

		public void moveFileIntoZip(File toZipFile) {
			String origFileName = getFileName(toZipFile);
			try {
				internalMoveFileIntoZip(toZipFile);
			} catch (FileNotFoundException e) {
				warnMovingFailed(origFileName, e);
			} catch (IOException e) {
				warnMovingFailed(origFileName, e);
			}
		}

		private String getFileName(File toZipFile) {
			String origFileName = toZipFile.getAbsolutePath();
			origFileName = FileUtil
					.getFileNameFromPathOSindependently(origFileName);
			return origFileName;
		}

		/**
		 * Despite the name, both warn methods throw RuntimeException, so process stops the caller
		 * at the first failure.
		 */
		private void warnMovingFailed(String origFileName, Throwable e) {
			throw new RuntimeException("The file '" + origFileName
					+ "' could not be moved into the zip archive.", e);
		}

		private void warnDeleteFailed(File toZipFile) {
			throw new RuntimeException("The file '" + toZipFile.getAbsolutePath()
					+ "' could not be deleted.");
		}

		/**
		 * The original is deleted only after its contents have been added; directories go through
		 * zipDirectory with their own name as top-level folder.
		 */
		private void internalMoveFileIntoZip(File toZipFile) throws IOException,
				FileNotFoundException {
			if (!toZipFile.isDirectory()) {
				this.toZip.addZipEntry(toZipFile.getAbsolutePath(), null, null);
			} else {
				this.toZip.zipDirectory(toZipFile, false);
			}
			boolean deleteSuccess = FileUtil.deleteDir(toZipFile);
			if (!deleteSuccess) {
				warnDeleteFailed(toZipFile);
			}
		}
	
	}
	
}
