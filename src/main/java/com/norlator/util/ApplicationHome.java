package com.norlator.util;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the directory the application runs from, either through a pluggable resolver or from
 * where the class file of a given class was loaded.
 */
public class ApplicationHome {
    private static Logger logger;
    private static BaseDirResolver resolver;

    public static void setResolver(BaseDirResolver r) {
        resolver = r;

        // test it
        if (logger.isDebugEnabled()) {
            // Calls the new resolver once at debug level, so a resolver that fails shows up as
            // soon as it is set.
            String installPath = getBaseDir(ApplicationHome.class);
            logger.debug("Set resolver to {} ApplicationHome is now {}",
                    r == null ? null : r.getClass().getName(), installPath);
        }
    }

    private ApplicationHome() {
    }

    @SuppressWarnings("unchecked")
    public static String getBaseDir(Class cl) {
        if (resolver != null) {
            // A resolver, once set, fully replaces the class-location lookup below.
            return resolver.resolveBaseDir(cl);
        }

        try {
            // Try to find 'cl' class name followed by '.class' in the
            // class path
            String qualifiedName = cl.getName();
            String className = qualifiedName
                    .substring(qualifiedName.lastIndexOf('.') + 1)
                    + ".class";
            // The simple name resolves relative to the class's package. A missing resource gives
            // null here, which ends in the catch and returns null.
            URL resURL = cl.getResource(className);
            // code is an archive (zip, jar, etc.)
            if (resURL.getProtocol().equals("jar")) {
                String res = resURL.getFile();
                // The part before '!' is the jar's own URL, e.g.
                // "file:/opt/app/lib/x.jar!/com/a/B.class" gives "file:/opt/app/lib/x.jar".
                URL jarURL = new URL(res.substring(0, res.indexOf('!')));
                // code is a local file
                if (jarURL.getProtocol().equals("file")) {
                    // Percent-escapes such as %20 must be decoded before the path can name a real
                    // file.
                    File file = new File(URLDecoder.decode(jarURL.getFile(),
                            "UTF-8"));
                    // The base dir is the directory holding the jar, not the jar itself.
                    return file.getParentFile().getCanonicalPath();
                }
                // code is a file somewhere on a remote machine which cannot be
                // loaded without using e.g. Java RMI
                return null;
            }
            // the default case: the class is in the regular class path
            if (resURL.getProtocol().equals("file")) {
                String res = resURL.getFile();
                String qualifiedName2 = StringUtil.DOT.matcher(qualifiedName)
                        .replaceAll("/");
                // Cuts at the package path to leave the class-path root, e.g.
                // ".../classes/com/norlator/util/ApplicationHome.class" gives ".../classes/".
                String url = res.substring(0, res.indexOf(qualifiedName2));
                File file = new File(URLDecoder.decode(url, "UTF-8"));
                return file.getCanonicalPath();
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Just for testing the getBaseDir Method
     *
     * @param args
     */
    public static void main(String[] args) {
        ApplicationHome ah = new ApplicationHome();
        System.err.println(getBaseDir(ah.getClass()));
        System.exit(0);
    }

    public static BaseDirResolver getResolver() {
        return resolver;
    }

    static {
        logger = LoggerFactory.getLogger(ApplicationHome.class);
        resolver = null;
    }

    public interface BaseDirResolver {
        @SuppressWarnings("unchecked")
        String resolveBaseDir(Class<?> cl);
    }
}
