/*
 * Chooses and builds the license handler named by an optional license.properties resource on the
 * class path. It defaults to FlexlmLicenseHandler when the resource or property is absent or
 * unreadable. The property may list several class names separated by semicolons; they are tried in
 * order, and the first one that can be constructed and whose init succeeds is returned. A failure
 * for one class is logged at debug level and the next class is tried; null is returned when none
 * works.
 */
package com.norlator.util.lic.internal;

import com.norlator.util.lic.IHeartbeatListener;
import com.norlator.util.lic.ILicenseHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseHandlerFactory {

    private static Logger logger = LoggerFactory.getLogger(LicenseHandlerFactory.class);
    private static final String CLASS_PROPERTY_SEPARATOR = ";";

    /**
     * Synchronized, so concurrent callers load and initialise handlers one at a time.
     */
    public static synchronized ILicenseHandler createLicenseHandler(File licenseFile, IHeartbeatListener heartbeatListener) {
        InputStream stream = LicenseHandlerFactory.class
                .getResourceAsStream("/com/norlator/util/lic/license.properties");
        Properties licProperties = new Properties();
        if (stream != null) {
            try {
                licProperties.load(stream);
            } catch (IOException e) {
                /* nothing to do here, the default handler is used */
            }
        }
        ILicenseHandler licHandler = null;
        String licHandlerClass = licProperties.getProperty("license.handler",
                                                           "com.norlator.util.lic.flexlm.FlexlmLicenseHandler"); //$NON-NLS-1$
        // For a value of "a.A;b.B", a.A is tried first, and b.B is tried only if loading,
        // constructing or initialising a.A throws.
        String[] classNames = licHandlerClass.split(CLASS_PROPERTY_SEPARATOR);
        for (String className : classNames) {
            try {
                Class<? extends ILicenseHandler> clazz = //
                Class.forName(className, true, ILicenseHandler.class.getClassLoader()) //
                        .asSubclass(ILicenseHandler.class);
                licHandler = initWithLicenseFile(clazz, licenseFile, heartbeatListener);
                // Falls back to the public no-argument constructor when the (File,
                // IHeartbeatListener) constructor is missing or fails; a handler built this way
                // gets neither the file nor the listener.
                if (licHandler == null) {
                    Constructor<? extends ILicenseHandler> constructor = clazz.getConstructor();
                    licHandler = constructor.newInstance();
                }
                if (licHandler != null) {
                    licHandler.init();
                    break;
                }
            } catch (Throwable e) {
                logger.debug("Error while loading \"{}\"", className, e);
                // Resetting to null keeps a handler whose init threw from being returned when it
                // is the last candidate.
                licHandler = null;
            }
        }
        return licHandler;

    }

    /**
     * Returns null instead of throwing when the class lacks the two-argument constructor, or when
     * the constructor or static initialisation fails, so the caller can try the no-argument
     * constructor.
     */
    private static ILicenseHandler initWithLicenseFile(final Class<? extends ILicenseHandler> clazz,
                                                       final File licenseFile,
                                                       final IHeartbeatListener heartbeatListener) {
        ILicenseHandler licHandler = null;
        Constructor<? extends ILicenseHandler> constructorWithLicense = null;
        try {
            constructorWithLicense = clazz.getConstructor(File.class, IHeartbeatListener.class);
            licHandler = constructorWithLicense.newInstance(licenseFile, heartbeatListener);
        } catch (Exception e) {
            licHandler = null;
        } catch (ExceptionInInitializerError e) {
            licHandler = null;
        }
        return licHandler;
    }

}
