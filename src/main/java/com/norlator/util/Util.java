package com.norlator.util;

import com.norlator.ui.ErrorDialog;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * This is a collection of generic utility methods that does not require extra libraries
 * or a lot of other extra programming to understand.
 */
public class Util {

    /**
     * Common screen sizes, for choosing a sensible default window size.
     */
    public static final int[] SCREEN_WIDTH = {640, 800, 1024, 1280};
    public static final int[] SCREEN_HEIGHT = {480, 600, 768, 1024};

    public static final String WIN_OS = "Windows - Oct. 28, 1955";
    public static final String MAC_OS = "MacOS - 02/24/1955";
    public static final String UNIX_OS = "UNIX - some variant";
    public static final String OTHER_OS = "not a recognized os";
    
    public static final String UNIX_MAIL_CLIENT = "mozilla ";
    
    private static final String PROTOCOLHANDLER_CALL_WIN = "rundll32 url.dll,FileProtocolHandler ";
    private static final String PROTOCOLHANDLER_CALL_MAC = "open ";

    public static final String MAIL_OPEN_FAILED_MSG = "Opening the Mail Client failed.";
    
    /**
     * No instances.
     */
	private Util() {
	}
	
    /**
     * Determine the operating system. Checks only very roughly for families:
     * Windows, MacOS or unix derivative. In this sequence. If the first don't matches,
     * take the next.
     */
    public static final String getOS() {
        String os = SystemProperties.os_name.get().toLowerCase(Locale.ENGLISH);
        if (os.startsWith("win"))   // win, windows, win98, win2000, windows nt...
            return WIN_OS;
        if (SystemProperties.mrj_version.get() != null) // stupid Mac ! :-)
            return MAC_OS;
    	    return UNIX_OS;
    }
    
    /**
     * Convert filename String as specified in URI scheme to a filename String usable for the specific platform.
     * In file URLs you have leading slashes if there is a drivename. So you have e.g. /X:/winexe/java.exe.
     * This is not the correct Filename for either Win or Unix.
     */
    public static final String URIToFilename(String fileNameURI) {
      // remove the leading / if we have a drive name in URI
      if (fileNameURI.length() >= 3 &&
          (fileNameURI.charAt(0) == '/') &&
          (fileNameURI.charAt(2) == ':'))
      {
        char letter = Character.toUpperCase(fileNameURI.charAt(1));
        if (letter >= 'A' && letter <= 'Z')
          fileNameURI = fileNameURI.substring(1);
      }
      // change forward slashes to platform specific separator chars
      fileNameURI = fileNameURI.replace('/', File.separatorChar);
      return fileNameURI;
    }

    /**
     * Convert file URL to a file, taking care of platform specifics.
     * 
     * @throws MalformedURLException if the URL protocol is not 'file'
     */
    public static final File URLToFile(URL url) throws MalformedURLException {
      if (!"file".equals(url.getProtocol()))
        throw new MalformedURLException("URL protocol must be 'file'.");
      return new File(URIToFilename(url.getFile()));
    }
    
    public static final String URLToShortName(URL url) {
        String longName = url.getFile();
        return longName.substring(longName.lastIndexOf('/') + 1);
    }
    
    /**
     * Convert file specification to URI scheme file URL.
     * Creates a URL that will represent the same location of the passed file.
     * 
     * If the File is a directory a slash is appended.
     * 
     * @throws MalformedURLException 
     */
    public static final URL fileToURL(File file) throws MalformedURLException, IOException {
        String fileURI = filenameToURI(file.getCanonicalPath());
        if (file.isDirectory())
            fileURI += "/";
        return new URL("file", "", fileURI);
    }

    /**
     * Convert file URI to file URL.
     * Creates a URL that will represent the same location of the passed file.
     * 
     * @throws MalformedURLException 
     */
    public static final URL URIToURL(URI uri) throws MalformedURLException, IOException {
        String fileURI = filenameToURI(uri.getPath());
        return new URL("file", "", fileURI);
    }
    
    /**
     * Convert filename String as usable for the specific platform to a filename String according to URI scheme.
     * In file URLs you have leading slashes if there is a drivename. So you have e.g. /X:/winexe/java.exe.
     * This is not the correct Filename for either Win or Unix.
     */
    public static final String filenameToURI(String fileName) {
      // change platform specific separator chars to forward slashes
      fileName = fileName.replace(File.separatorChar, '/');
      // add a leading / if we have a drive name in URI
      if (fileName.length() >= 2 && (fileName.charAt(1) == ':')) {
          char letter = Character.toUpperCase(fileName.charAt(0));
          if (letter >= 'A' && letter <= 'Z')
              fileName = "/" + fileName;
      }
      return fileName;
    }

    /**
     * Append a file extension to an URL (if the filename does not already end
     * with it).
     */
    public static final URL fixURLExtension(URL url, String desiredExtension) {
      if (!url.getFile().endsWith(desiredExtension))
        try {
          url = new URL(url, url.getFile() + desiredExtension);
      } catch (MalformedURLException e) {
          throw new UnexpectedException(e);
      }
      return url;
    }

    /**
     * Get a default size for a new window. Assumes that windows be on screen sizes specified in SCREEN_WIDTH, SCREEN_HEIGHT.
     * Picks next smaller common screen size from the current screen size.
     */
    public static Dimension getDefaultWindowSize() {
      Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
      for (int i = 0; i < SCREEN_WIDTH.length; i++) {
        if (SCREEN_WIDTH[i] == scrSize.width && i > 0)
          return new Dimension(SCREEN_WIDTH[i-1], SCREEN_HEIGHT[i-1]);
      }
      return new Dimension((int)Math.floor(scrSize.width*0.8), (int)Math.floor(scrSize.height*0.8));
    }

    /**
     * Fetch a resource located in Util class or its package, after prepending the resourcePath.
     */
    public static URL fetchResource(String resourceName, String resourcePath) {
    	return fetchResource(resourceName, resourcePath, Util.class);
    }

    /**
     * Fetch a resource located in the class or its package, after prepending the resourcePath.
     */
    public static URL fetchResource(String resourceName, String resourcePath, Class context) {
      return fetchResource(unifiedResourcePath(resourcePath) + resourceName, context);
    }

    /**
     * Fetch a resource located in the Util class or its package. 
     */
    public static URL fetchResource(String resourceName) {
    	return fetchResource(resourceName, Util.class);
    }
    
    /**
     * Fetch a resource located in the specific context class or its package. 
     * Works if either an absolute name relative to root of package hierarchy or
     * a name relative to containing class package is given.
     */
    public static URL fetchResource(String resourceName, Class context) {
    	try
        {
            URL resURL = context.getResource(resourceName);

            if (resURL == null)
            {
                new ErrorDialog().internalError("Resource for " + resourceName + " not found", Util.class);
            }
            else
            {
                return resURL;
            }
        }
        catch(Exception ex) // catch all RunTimeExceptions
        {
            new ErrorDialog().exceptionError("fetchResource() got an Exception", ex, Util.class);
        }
        return null;
    }

    /**
     * Get an ImageIcon from a resource located in the Util class or its package. 
     */
    public static ImageIcon loadIconResource(String imgName) {
    	return loadIconResource(imgName, Util.class);
    }

    /**
     * Get an ImageIcon from a resource located in the specific context class or its package. 
     */
    public static ImageIcon loadIconResource(String imgName, Class context) {
    	return loadIconResource(imgName, imgName, context);
    }
    
	/**
     * Get an ImageIcon from a resource located in the specified context class or its package. 
     * First checks the default image location and if the image is not found there
     * looks in the configured image location.
     */
    public static ImageIcon loadIconResource(String imgName, String desc, Class context)
    {
    	try
        {
            URL imgURL = context.getResource(imageName(imgName, true));
            // not found in the default location - try the configured image location
            if(imgURL == null)
            {
            	imgURL = context.getResource(imageName(imgName, false));
            }
            if (imgURL == null)
            {
                new ErrorDialog().internalError("Icon for " + imgName + " not found", context);
                return new ImageIcon(new BufferedImage(16,16,BufferedImage.TYPE_USHORT_GRAY));
            } else {
            	String desc1 = desc + " "; // description with a trailing space
            	return new ImageIcon(imgURL, desc1);
            }
        }
        catch(Exception ex) // catch all RunTimeExceptions
        {
            new ErrorDialog().exceptionError("loadIconResource() got an Exception", ex, Util.class);
            return new ImageIcon(desc);
        }
    }

    /** Keep the leading Java identifier characters, drop the first character after them
     * and keep only Java identifier characters from the rest.
     */
    public static final String stripJunk(String s)
    {
    	int len = s.length();
    	int pos = 0;
    	
    	for (int i = 0 ; i < len && Character.isJavaIdentifierPart(s.charAt(i)) ; i++) {
    		pos++;
    	}
    	if (pos == len)
    		return s;
    	StringBuffer buf = new StringBuffer(len);
    	for (int i = 0 ; i < pos ; i++) {
    		buf.append(s.charAt(i));
    	}
    	for (int i = pos+1 ; i < len ; i++) {
    		char c = s.charAt(i);
    		if (Character.isJavaIdentifierPart(c))
    			buf.append(c);
    	}
    	return buf.toString();
    }

    /**
     * Splits a publicIdentifier at '/' into its parts.
     *
     * @param publicId   the publicIdendifier of the JDOM-Document
     * @return Vector the parts of the publicIdentifier
     */
  
    public static Vector<String> parsePublicIdentifier(String publicId)  {
       final String DELIM = "/";
       String[] groups = publicId.split(DELIM);
       return new Vector<>(Arrays.asList(groups));
    }


    /**
     * Get the name for your package's images located in the default or specified image location.
     */
    protected static String imageName(String myImageName, boolean useDefault) {
    	String defaultImgLoc = "/com/norlator/images";
        String imgLoc = useDefault ? defaultImgLoc : System.getProperty("tt.imageLocation", defaultImgLoc);
        return imgLoc + "/" + stripJunk(myImageName) + ".gif";
    }
 
    /**
     * Returns the resource path unchanged.
     */
    private static String unifiedResourcePath(String resPath) {
    return resPath;
    }
    
    /** May the argument be a mail address?
     * 
     * An @ that is preceded by at least two and followed by more than four characters.
     * 
     * @param adr a string
     * @return true if string may be a valid mail address, evidently false, if not
     */
    public static final boolean mailAddressMayBeValid(String adr) {
        if (adr == null) return false;
        adr = adr.trim();
        if (adr.length() <= 4) return false;
        int iAt = adr.indexOf('@');
        if (iAt == -1 || iAt < 2 || iAt >= adr.length() - 5) return false;
        return true;
    }

    /**
     * Open Mail Client on an encoded mail URL.
     */
    public static final void openMailURL(String encodedURLString) {
        openMailURL(encodedURLString, null);
    }

    /**
     * Open Mail Client on an encoded mail URL.
     * Display any error in a dialog.
     */
    public static final void openMailURL(final String encodedURLString, final ErrorDialog dialog) {
        if (!isOpenMailURLSupported()) return;
        
        Thread t = new Thread() {
            public void run() {
                String os = getOS();
                
                try {
                    if (os == WIN_OS) {
                        openMailOnWin(encodedURLString);
                    } 
                    else if (os == MAC_OS) {
                        openMailOnMac(encodedURLString);
                    } 
                    else if (os == UNIX_OS) {
                        openMailOnUnix(encodedURLString);
                    }
                } 
                catch (IOException e) {
                    System.out.println("io exception");
                    
                    // show the error dialog on the event dispatch thread
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ErrorDialog dlg = dialog == null ? new ErrorDialog() : dialog;
                            dlg.errorBox(null, MAIL_OPEN_FAILED_MSG);
                        }
                    });
                }
            }
        };
        t.start();
    }

    static void openMailOnMac(String encodedURLString) throws IOException {
        Runtime.getRuntime().exec(PROTOCOLHANDLER_CALL_MAC + encodedURLString);
    }

    static void openMailOnWin(String encodedURLString) throws IOException {
        Runtime.getRuntime().exec(PROTOCOLHANDLER_CALL_WIN + encodedURLString);
    }

    static void openMailOnUnix(String encodedURLString) throws IOException {
        String pingCmd = UNIX_MAIL_CLIENT + "-remote ping()";
        String option = ""; // default - no running mozilla instance answered
        String urlCmd = encodedURLString; // default - start mozilla with the URL
        Process osCall = Runtime.getRuntime().exec(pingCmd);
        try {
            int answer = osCall.waitFor();
            if (answer == 0) {
                option = "-remote";
                urlCmd = "openURL(" + encodedURLString  + ")";
            }
            String execCmd = UNIX_MAIL_CLIENT + option + " " + urlCmd;
            Runtime.getRuntime().exec(execCmd);
        } catch (InterruptedException e) {
        }
    }
    
    public static final boolean isOpenMailURLSupported() {
        if (getOS() == WIN_OS || getOS() == MAC_OS) {
            return true;
        } else {
            try {
                Process osCall = Runtime.getRuntime().exec("which " + UNIX_MAIL_CLIENT);
                try {
                    if (osCall.waitFor() == 0) 
                        return true;
                    else
                        return false;
                } 
                catch (InterruptedException e) {
                    return false;
                }
            } 
            catch (IOException e) {
                return false;
            }
        }
    }
    
    /**
     * Convert the stack in a given exception to a String.
     * This needs to be used to DebugPrint a stack if only the message is not enough.
     *
     * @param ex Exception to be converted to a String
     * @return stacktrace of the given exception as string
     */
    public static String exception2String(Exception ex)
    {
      return throwable2String(ex);
    }

    /**
     * Convert the stack of an given throwable to a String.
     * Helper for exception2String(Exception), which is needed because Exception is not the supertype of Error.
     *
     * @param th Throwable to be converted to a String
     * @return stacktrace of the given Throwable as a String
     */
    public static String throwable2String(Throwable th)
    {
      if (th == null)
        return "no stacktrace for null";
      StringWriter writer = new StringWriter();
      PrintWriter printWriter = new PrintWriter(writer);
      th.printStackTrace(printWriter);
      return(writer.toString());
    }

    /**
     * Is this program running in the context of Eclipse IDE?
     */
    public static final boolean isRunningInEclipse() {
        if (System.getProperty("eclipse.home.location") != null) {
            return true;
        } else {
            return false;
        }
    }
    

}
