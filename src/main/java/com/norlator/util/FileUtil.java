package com.norlator.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for stream and file copying, directory traversal with FileProcessorBase
 * callbacks, recursive deletion, relative path arithmetic, temporary directories and zipping a
 * folder.
 */
public class FileUtil
{

    /**
     * Copies all data from the input stream to the output stream.<br>
     * The input stream (or the current entry of a zip input stream) is closed after copying,
     * the output stream is only flushed.
     * <p>
     * Example:<br>
     * In many client/server scenario a server is listen the port 8888 and the client connect to
     * the 80 port.<br>
     * Then the server can use the following code for create a new client connection
     * 
     * <pre>
     * ...
     * Socket s = serverSocket.accept() ;
     * Socket server_client = new Socket( "remote host", 80 ) ;
     * 
     * Thread tr1 = new Thread{
     *   public void run() { copy  (s.getInputStream(),server_client.getOutputStream()  ; }
     * } ;
     * 
     * Thread tr2 = new Thread{
     *   public void run() { copy (server_client.getInputStream(),s.getOutputStream()  ; }
     * } ;
     * 
     * tr1.start()  ;  // connect server clients  to the remote host
     * tr2.start() ;  // connect the remote host tro server clients
     * 
     * 
     * </pre>
     * 
     * 
     * </p>
     * 
     * @param in the input stream
     * @param out the output stream
     * @throws IOException thrown if an I/O-error occurred.
     */
    public static void copy(final InputStream in, final OutputStream out) throws IOException
    {
        copy(in, out, false);
    }

    /**
     * Copies all data from the input stream to the output stream.
     * <p>
     * Example:<br>
     * In many client/server scenario a server is listen the port 8888 and the client connect to
     * the 80 port.<br>
     * Then the server can use the following code for create a new client connection
     * 
     * <pre>
     * ...
     * Socket s = serverSocket.accept() ;
     * Socket server_client = new Socket( "remote host", 80 ) ;
     *  
     * Thread tr1 = new Thread{
     *   public void run() { copy  (s.getInputStream(),server_client.getOutputStream()  ; }
     * } ;
     *  
     * Thread tr2 = new Thread{
     *   public void run() { copy (server_client.getInputStream(),s.getOutputStream()  ; }
     * } ;
     *  
     * tr1.start()  ;  // connect server clients  to the remote host
     * tr2.start() ;  // connect the remote host tro server clients
     * 
     * 
     * </pre>
     * 
     * 
     * </p>
     * 
     * @param in the input stream
     * @param out the output stream
     * @param flush flushes the stream after each write-read operation if set to true.
     * @throws IOException thrown if an I/O-error occurred.
     */
    public static void copy(InputStream in, OutputStream out, boolean flush) throws IOException
    {
        // Only raw streams get wrapped. ZipInputStream is a FilterInputStream and so is never
        // wrapped, which keeps the instanceof check in the finally block true so that only the
        // current entry is closed.
        if (!(in instanceof BufferedInputStream) && !(in instanceof ByteArrayInputStream) && !(in instanceof FilterInputStream)
            && !(in instanceof ZipInputStream))
        {
            in = new BufferedInputStream(in);
        }

        try
        {
            // The wrapper is created inside the try so that the finally block flushes it. Without
            // that flush, buffered bytes would never reach the caller's stream, because that
            // stream is never closed here.
            if (!(out instanceof BufferedOutputStream) && !(out instanceof ZipOutputStream) && !(out instanceof FilterOutputStream))
            {
                out = new BufferedOutputStream(out);
            }

            // Data moves in 4096-byte chunks. A read that returns 0 writes nothing and the loop
            // continues.
            final byte[] buf = new byte[4096];
            int len;
            // The loop ends only at end of stream (-1), so for a socket it blocks until the peer
            // closes its side.
            while ((len = in.read(buf)) >= 0)
            {
                out.write(buf, 0, len);

                // Per-chunk flushing is what makes the socket relay in the Javadoc interactive.
                // Otherwise a short reply can sit in the BufferedOutputStream wrapper.
                if (flush)
                {
                    out.flush();
                }
            }
        } finally
        {
            // Close and flush failures are swallowed so that an exception from the copy loop is
            // the one that propagates.
            try
            {
                // For a zip stream only the current entry is closed, so the caller can move on
                // with getNextEntry.
                if (in instanceof ZipInputStream)
                {
                    ((ZipInputStream) in).closeEntry();
                }
                else
                {
                    in.close();
                }
            }
            catch (final Throwable e)
            {
                // ignore
            }

            try
            {
                // This runs after a failed read too, so data already written still reaches the
                // target.
                out.flush();
            }
            catch (final Throwable e)
            {
                // ignore
            }
        }
    }

    /**
     * Copies content from file src to the file dst.
     * 
     * @param src Source File
     * @param dst Destination File
     * @throws IOException thrown if an I/O-error occurred.
     * @throws FileNotFoundException thrown if one of the files was not found.
     */
    public static void copyFile(final File src, final File dst) throws IOException
    {
        // let's be sure (!) the appropriate path exists
        dst.getAbsoluteFile().getParentFile().mkdirs();

        InputStream in = null;
        OutputStream out = null;

        try
        {
            in = new FileInputStream(src);
            // The destination is opened after the source, so a missing source throws before an
            // existing destination file is truncated.
            out = new FileOutputStream(dst);

            // copy closes the input and only flushes the output. Closing the input again below is
            // harmless for a FileInputStream.
            copy(in, out);
        } finally
        {
            // If opening the source failed, the variable is still null here and the resulting
            // exception is swallowed like any close failure.
            try
            {
                in.close();
            }
            catch (final Throwable e)
            {
                // ignore
            }

            try
            {
                // This is the only place where the destination is closed.
                out.close();
            }
            catch (final Throwable e)
            {
                // ignore
            }
        }
    }

    /**
     * Copies content from file src_s to the file dst_s.
     * 
     * @param src_s Source File's path
     * @param dst_s Destination File's path
     * @throws IOException thrown if an I/O-error occurred.
     * @throws FileNotFoundException thrown if one of the files was not found.
     */
    public static void copyFile(final String src_s, final String dst_s) throws IOException
    {
        File src, dst;
        src = new File(src_s);
        dst = new File(dst_s);

        copyFile(src, dst);
    }

    /**
     * Copies content from sourceInputStream to the file with path destinationPath.
     * 
     * @param sourceInputStream source inputStream to copy
     * @param destinationPath destination path where sourceFile should be copied
     * @throws IOException thrown if an I/O-error occurred.
     */
    public static void copyFileToDir(final InputStream sourceInputStream, final String destinationPath) throws IOException
    {
        // let's be sure (!) the appropriate path exists
        new File(destinationPath).getAbsoluteFile().getParentFile().mkdirs();

        final InputStream in = sourceInputStream;
        // destinationPath names the target file itself, not a directory. An existing file is
        // truncated.
        final FileOutputStream out = new FileOutputStream(destinationPath);
        try
        {
            // The source stream is closed by copy, except for a ZipInputStream, where only its current
            // entry is closed.
            copy(in, out);
        }
        finally
        {
            out.close();
        }

    }

    /**
     * Copies the content of directory srcDir to the directory dstDir.<br>
     * All sub-directories of srcDir are copied.
     * 
     * @param srcDir Source File
     * @param dstDir Destination File
     * @throws IOException thrown if an I/O-error occurred.
     * @throws FileNotFoundException thrown if one of the files was not found.
     */
    public static void copyDirectory(final File srcDir, final File dstDir) throws IOException
    {
        // Anything that is not a directory, including a missing path, goes to copyFile. A missing
        // source then ends in FileNotFoundException.
        if (srcDir.isDirectory())
        {
            if (!dstDir.exists())
            {
                // mkdir creates only the last level. Deeper levels are created in order by the
                // recursion, and each file's parents are created by copyFile.
                dstDir.mkdir();
            }

            final String[] children = srcDir.list();
            // list returns null if the directory cannot be read. The destination directory then
            // stays empty.
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    copyDirectory(new File(srcDir, children[i]), new File(dstDir, children[i]));
                }
            }
        }
        else
        {
            copyFile(srcDir, dstDir);
        }

    }

    /**
     * Copies the content for directory srcDir_s to the directory dstDir_s.<br>
     * All sub-directories of srcDir are copied.
     * 
     * @param srcDir_s Source File
     * @param dstDir_s Destination File
     * @throws IOException thrown if an I/O-error occurred.
     */
    public static void copyDirectory(final String srcDir_s, final String dstDir_s) throws IOException
    {
        File srcDir, dstDir;
        srcDir = new File(srcDir_s);
        dstDir = new File(dstDir_s);
        // Same rules as the File overload above.
        if (srcDir.isDirectory())
        {
            if (!dstDir.exists())
            {
                dstDir.mkdir();
            }

            final String[] children = srcDir.list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    copyDirectory(new File(srcDir, children[i]), new File(dstDir, children[i]));
                }
            }
        }
        else
        {
            copyFile(srcDir, dstDir);
        }
    }

    /**
     * This function traverses all subdirecories of <code>dirOrFile</code> and applies the
     * processor <code>fp</code> to all files and directories.
     * 
     * @param dirOrFile Start file or directory.
     * @param fp Processor and/or filter applied while traversing.
     */
    public static void visitAllDirsAndFiles(final File dirOrFile, final FileProcessorBase fp)
    {
        // A rejected entry prunes its whole subtree, and the entry itself is not processed either.
        if (!FileUtil.accept(dirOrFile, fp))
        {
            return;
        }

        // Post-order: children are processed before their directory, so a processor can delete
        // contents before it reaches the directory itself.
        if (dirOrFile.isDirectory())
        {
            // Children are built from the absolute path, so every File passed to the processor is
            // absolute.
            final File dir = new File(dirOrFile.getAbsolutePath());
            final String[] children = dir.list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    visitAllDirsAndFiles(new File(dir, children[i]), fp);
                }
            }
        }

        final File file = new File(dirOrFile.getAbsolutePath());
        FileUtil.process(file, fp);
    }

    /**
     * This function traverses all subdirecories of <code>dir</code> and applies the processor
     * <code>fp</code> to all directories.
     * 
     * @param dir Start directory.
     * @param fp Processor and/or filter applied while traversing.
     */
    public static void visitAllDirs(final File dir, final FileProcessorBase fp)
    {
        // The filter sees files too. A rejected entry or a plain file ends that branch.
        if (!FileUtil.accept(dir, fp))
        {
            return;
        }

        if (dir.isDirectory())
        {
            // Pre-order: a directory is processed before its subdirectories.
            FileUtil.process(dir, fp);
        }
        else
        {
            return;
        }

        final String[] children = dir.list();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                FileUtil.visitAllDirs(new File(dir, children[i]), fp);
            }
        }
    }

    /**
     * This function traverses all subdirecories inside a depth of <code>depth</code> of
     * <code>dir</code> and applies the processor <code>fp</code> to all directories.<br>
     * Attention !!! If depth is 0 nothing will be applied.<br>
     * 
     * @param dir Start directory.
     * @param fp Processor and/or filter applied while traversing.
     * @param depth depth up to which subdirectories are visited
     */
    public static void visitAllDirs(final File dir, final FileProcessorBase fp, final int depth)
    {
        // Depth counts levels, including the start directory. With depth 1 only dir is processed,
        // and with depth 2 its direct subdirectories are processed as well. A negative depth never
        // reaches 0, so it acts as no limit.
        if (depth == 0)
        {
            return;
        }

        if (!FileUtil.accept(dir, fp))
        {
            return;
        }

        if (dir.isDirectory())
        {
            FileUtil.process(dir, fp);
        }
        else
        {
            return;
        }

        final String[] children = dir.list();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                FileUtil.visitAllDirs(new File(dir, children[i]), fp, depth - 1);
            }
        }
    }

    /**
     * This function traverses all subdirecories of <code>dir</code> and applies the processor
     * <code>fp</code> to all files.
     * 
     * @param dir Start directory or file.
     * @param fp Processor and/or filter applied while traversing.
     */
    public static void visitAllFiles(final File dir, final FileProcessorBase fp)
    {
        // Only non-directories are processed. The start may itself be a file.
        if (!FileUtil.accept(dir, fp))
        {
            return;
        }

        if (dir.isDirectory())
        {
            final String[] children = dir.list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    FileUtil.visitAllFiles(new File(dir, children[i]), fp);
                }
            }
        }
        else
        {
            FileUtil.process(dir, fp);
        }
    }

    /**
     * This function traverses all subdirecories inside a depth of <code>depth</code> of <code>dir</code> and
     * applies the processor <code>fp</code> to all files.<br>
     * Attention !!! If depth is 0 nothing will be applied.
     * 
     * @param dir Start directory or file.
     * @param fp Processor and/or filter applied while traversing.
     * @param depth depth up to which subdirectories are visited
     */
    public static void visitAllFiles(final File dir, final FileProcessorBase fp, final int depth)
    {
        // With depth 1 a start directory yields nothing, because its files are one level deeper.
        // Depth 2 processes the files directly inside dir, and a negative depth means no limit.
        if (depth == 0)
        {
            return;
        }

        if (!FileUtil.accept(dir, fp))
        {
            return;
        }

        if (dir.isDirectory())
        {
            final String[] children = dir.list();
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    FileUtil.visitAllFiles(new File(dir, children[i]), fp, depth - 1);
                }
            }
        }
        else
        {
            FileUtil.process(dir, fp);
        }
    }

    /**
     * This method makes the callback on the <code>fp</code> object.
     * 
     * @param dir Source File.
     * @param fp Processor to call, if it is a {@link FileProcessor}.
     */
    private static void process(final File dir, final FileProcessorBase fp)
    {
        // A plain filter that is not a FileProcessor gets no callbacks.
        if (fp instanceof FileProcessor)
        {
            ((FileProcessor) fp).process(dir);
        }
    }

    private static boolean accept(final File dir, final FileProcessorBase fp)
    {
        // A processor that is not a filter accepts everything.
        if (fp instanceof FileProcessorFilter)
        {
            final FileProcessorFilter filter = (FileProcessorFilter) fp;
            return filter.accept(dir);
        }

        return true;
    }

    /**
     * Deletes the given directory, all sub-directories and files.
     * 
     * @param dir to be removed with all its contents
     * @return true if everything was deleted, false otherwise.
     */
    public static boolean deleteDir(final File dir)
    {
        // This also works for a plain file, which skips straight to delete. Contents are removed
        // depth-first.
        if (dir.isDirectory())
        {
            final String[] children = dir.list();
            if (children == null)
            {
                // An unlistable directory is left untouched and reported as a failure.
                return false;
            }

            for (int i = 0; i < children.length; i++)
            {
                final boolean success = FileUtil.deleteDir(new File(dir, children[i]));
                // Deletion stops at the first failure, so entries already visited are gone and the
                // rest remain.
                if (!success)
                {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Deletes the given directory in a background thread. In case of an error (e.g., because of a file lock)
     * we fall back to
     * the ordinary deleteDir.
     * 
     * @param dir A File instance denoting the directory to delete recursively.
     * @return true if the directory was renamed and is being deleted in the background,
     *         otherwise the result of {@link #deleteDir(File)}.
     */
    public static boolean deleteDirInBackground(final File dir)
    {
        final File parentDir = dir.getParentFile();
        final String name = dir.getName();
        // This tries the names name.old0 to name.old999 and uses the first rename that succeeds,
        // which frees the original name immediately.
        for (int i = 0; i < 1000; ++i)
        {
            final File oldDir = new File(parentDir, name + ".old" + i);

            if (dir.renameTo(oldDir))
            {
                // At normal JVM exit this removes the renamed directory only if it is empty by
                // then.
                oldDir.deleteOnExit();
                final Thread thread = new Thread()
                {
                    public void run()
                    {
                        FileUtil.deleteDir(oldDir);
                    }
                };
                thread.start();
                // true only means the rename succeeded. The result of the background deletion is
                // not reported.
                return true;
            }
        }

        // Reached when all 1000 renames failed, for example because of a lock. The deletion then
        // runs synchronously.
        return deleteDir(dir);
    }

    /**
     * Matcher for windows device letters
     */
    private static final Pattern deviceMatch = Pattern.compile("^([^:]+):$");

    /**
     * Resolves a possibly relative file name against a parent directory.
     * 
     * @param parent The parent directory.
     * @param relativeFile The file name.
     * @return Absolute, if relativeFile was absolute. Relative if relativeFile was relative.
     */
    public static File resolveRelative(final File parent, final String relativeFile)
    {
        final File file = new File(relativeFile);
        // An absolute name is returned unchanged and the parent is ignored.
        if (file.isAbsolute())
        {
            return file;
        }
        return new File(parent, relativeFile);
    }

    /**
     * This methods constructs a relative path from two absolute paths.<br>
     * e.g. relativePath( new File ( "c:\a\c"), new File ( "c:\a\b)) = "../c"
     * 
     * @param file The destination file.
     * @param referenceDir The reference directory.
     * @return The path of <code>file</code> relative to <code>referenceDir</code>, or the absolute
     *         path of <code>file</code>.
     */
    public static String relativePath(final File file, final File referenceDir)
    {
        String res = "";
        try
        {
            // Canonical paths resolve "." and "..". If either one fails, the plain file.toString()
            // is returned instead.
            final String filePath = file.getCanonicalPath();
            final String referencePath = referenceDir.getCanonicalPath();
            // split takes a regular expression, so a backslash separator has to be escaped. A Unix
            // path starting with "/" yields a leading empty segment, which matches on both sides.
            final String separator = File.separator.equals("\\") ? "\\\\" : File.separator;
            final String[] fileSegments = filePath.split(separator);
            final String[] referenceSegments = referencePath.split(separator);
            final int l = Math.min(fileSegments.length, referenceSegments.length);
            int i = 0;
            for (i = 0; i < l; i++)
            {
                if (!fileSegments[i].equals(referenceSegments[i]))
                {
                    break;
                }
            }
            // No common first segment: if both sides start with a device such as "c:" and the
            // devices differ, no relative path exists.
            if (i == 0 && l > 0)
            {
                // try if this is a windows device letter
                final Matcher matcher = deviceMatch.matcher(fileSegments[0]);
                if (matcher.matches())
                {
                    final Matcher refMatcher = deviceMatch.matcher(referenceSegments[0]);
                    if (refMatcher.matches())
                    {
                        final String device = matcher.group(1);
                        final String refDevice = refMatcher.group(1);
                        // device letters differ => return absolute path
                        if (!device.equals(refDevice))
                        {
                            // The absolute result is joined with "/" like all other results.
                            return StringUtil.join(fileSegments, "/");
                        }
                    }
                }
            }
            // One "../" is added per reference segment beyond the common prefix.
            for (int j = i; j < referenceSegments.length; j++)
            {
                res += "../";
            }
            // For file c:\a\b\d\c.txt and reference c:\a\b\c, i is 3. That gives "../", then "d/",
            // then "c.txt", so the result is "../d/c.txt".
            for (int j = i; j < fileSegments.length - 1; j++)
            {
                res += fileSegments[j] + "/";
            }
            // i equals the file's segment count when the file is the reference or one of its
            // ancestors. For example, file c:\a with reference c:\a\b gives "../.", and equal
            // paths give ".".
            if (i < fileSegments.length)
            {
                res += fileSegments[fileSegments.length - 1];
            }
            else
            {
                res += ".";
            }
        }
        catch (final IOException e)
        {
            return file.toString();
        }
        return res;
    }

    /**
     * This method returns the file name from a path.<br>
     * This method is OS independent so it splits the path at the backslash and slash characters.
     * 
     * @param path the absolute or relative path to the file.
     * 
     * @return The filename.
     */
    public static String getFileNameFromPathOSindependently(final String path)
    {
        final String rawFileName = StringUtil.getLastToken(path, "/");
        final String strippedFileName = StringUtil.getLastToken(rawFileName, "\\");
        return strippedFileName;
    }

    /**
     * Returns the extension of a given filename.
     * 
     * @param filename filename from which the extension should be extracted
     * @return The extension of the file without dot
     */
    public static String getFileExtension(final String filename)
    {
        String ext = "";
        // The last dot in the whole string is used, so pass a bare file name. "a.tar.gz" gives
        // "gz", ".bashrc" gives "bashrc", and no dot gives "".
        final int dotPlace = filename.lastIndexOf('.');
        if (dotPlace >= 0)
        {
            ext = filename.substring(dotPlace + 1);
        }

        return ext;
    }

    /**
     * Test function.
     * 
     * @param args command line args.
     */
    public static void main(final String[] args)
    {
        // The results depend on the platform, since these paths are canonicalized and split with
        // the local separator.
        System.out.println(relativePath(new File("c:\\a\\b\\c.txt"), new File("c:\\a\\b")));
        System.out.println(relativePath(new File("c:\\a\\b\\c.txt"), new File("c:\\a")));
        System.out.println(relativePath(new File("c:\\a\\b\\c.txt"), new File("c:\\c")));
        System.out.println(relativePath(new File("c:\\a\\b\\c.txt"), new File("c:\\a\\b\\d")));
        System.out.println(relativePath(new File("c:\\a\\b\\c.txt"), new File("c:\\")));
        System.out.println(relativePath(new File("c:\\a\\b\\d\\c.txt"), new File("c:\\a\\b\\c")));
        System.out.println(relativePath(new File("d:\\a\\b\\d\\c.txt"), new File("c:\\a\\b\\c")));
    }

    /**
     * Function takes a path with slashes or backslashes or a combination of both as separator and converts
     * it to a path with the operating system specific (back)slashes.
     * 
     * @param path : path given with possible combination of slashes and backslashes.
     * @return : given path with OS specific separator.
     */
    public static String ensureOSConformantPathSeparators(final String path)
    {
        // Both kinds of separator are mapped, so on Unix a backslash inside a name also becomes
        // "/".
        String osConformantPath = path.replace('\\', File.separatorChar);
        osConformantPath = osConformantPath.replace('/', File.separatorChar);
        return osConformantPath;
    }

    /**
     * Creates a temporary directory that is deleted on exit.
     * 
     * @return the temporary dir
     * @throws IOException thrown if an I/O-error occurred.
     */
    public static File createTempDirectory() throws IOException
    {
        return createTempDirectoryWithPrefix("temp", true);
    }

    public static File createTempDirectoryWithPrefix(final String tempDirPrefix, final boolean deleteOnExit) throws IOException
    {
        // createTempFile reserves a unique name by creating an empty file, which is then replaced
        // by a directory. The prefix must be at least three characters long.
        final File temp = File.createTempFile(tempDirPrefix, Long.toString(System.nanoTime()));

        if (!(temp.delete()))
        {
            throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
        }

        if (!(temp.mkdir()))
        {
            throw new IOException("Could not create temp directory: " + temp.getAbsolutePath());
        }

        if (deleteOnExit)
        {
            // deleteOnExit removes the directory only if it is empty at exit.
            temp.deleteOnExit();
        }
        return temp;
    }

    public static void zipFolder(final File zipFile, final File folder, final boolean includeFolder) throws IOException
    {
        final byte[] buffer = new byte[1024];

        // Entry names are relative to folder, and only regular files are listed.
        final List<String> fileList = zipFolderChildren(folder, folder);

        final FileOutputStream fos = new FileOutputStream(zipFile);

        final ZipOutputStream zos = new ZipOutputStream(fos);
        try
        {
            for (final String file : fileList)
            {
                // Entry names use File.separator, so on Windows they contain backslashes.
                final String zipEntryPath =
                    includeFolder ? folder.getName() + File.separator + file : file;
                final ZipEntry ze = new ZipEntry(zipEntryPath);
                zos.putNextEntry(ze);
                final FileInputStream in =
                    new FileInputStream(folder.getPath() + File.separator + file);
                try
                {
                    int len;
                    while ((len = in.read(buffer)) > 0)
                    {
                        zos.write(buffer, 0, len);
                    }
                }
                finally
                {
                    in.close();
                }
            }

            // putNextEntry closes the previous entry, so only the last one needs closing here. close
            // also closes fos.
            zos.closeEntry();

            zos.close();
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Empty directories produce no entries, and a path that does not exist yields an empty list.
     */
    private static List<String> zipFolderChildren(final File root, final File node)
    {
        final List<String> fileList = new ArrayList<String>();

        if (node.isFile())
        {
            fileList.add(generateZipEntry(root, node.getAbsoluteFile().toString()));
        }
        else if (node.isDirectory())
        {
            final String[] subNode = node.list();

            if (subNode != null)
            {
                for (final String filename : subNode)
                {
                    fileList.addAll(zipFolderChildren(root, new File(node, filename)));
                }
            }
            return fileList;
        }
        return fileList;
    }

    private static String generateZipEntry(final File zipFile, final String file)
    {
        // This strips the root's absolute path plus one separator, so file must lie under that
        // root. For example, root /x/f and file /x/f/a/b.txt give "a/b.txt".
        return file.substring(zipFile.getAbsoluteFile().toString().length() + 1, file.length());
    }

    /**
     * Create a new temporary directory. Use something like
     * {@link #deleteDir(File)} to clean this
     * directory up since it isn't deleted automatically
     * 
     * @return the new directory
     * @throws IOException thrown if an I/O-error occurred.
     * @param dirName the name of the desired directory
     */
    public static File createNamedTmpDir(final String dirName) throws IOException
    {
        // An existing directory with that name is reused, including any earlier content.
        File tmpDir = null;
        File osTmpDir = null;
        boolean osFolderExists = false;
        boolean tmpFolderExists = false;

        final String osDirStr = System.getProperty("java.io.tmpdir");
        if (osDirStr != null)
        {
            osTmpDir = new File(osDirStr);
            osFolderExists = osTmpDir.exists();

            if (!osFolderExists)
            {
                osFolderExists = osTmpDir.mkdirs();
            }

        }

        if (osFolderExists)
        {
            tmpDir = new File(osTmpDir, dirName);
            tmpFolderExists = tmpDir.exists();

            if (!tmpFolderExists)
            {
                tmpFolderExists = tmpDir.mkdir();
            }
        }

        // If the system temp directory or the named subdirectory cannot be made, the result falls
        // back to a uniquely named directory that is deleted on exit. In that case dirName is not
        // used.
        if (!osFolderExists || !tmpFolderExists)
        {
            tmpDir = FileUtil.createTempDirectory();
        }
        return tmpDir;
    }

    /**
     * Gets the parent directory of a file up to the given level
     * 
     * @param dir The relative directory
     * @param iterations how deep to go
     * @return the parent up the desired depth
     */
    public static File getParent(final File dir, final int iterations)
    {
        File parent = dir;
        // 0 iterations return dir itself. Running out of parents gives null, for example
        // getParent(new File("a/b"), 2).
        for (int i = 0; i < iterations && parent != null; i++)
        {
            parent = parent.getParentFile();
        }
        return parent;
    }

}
