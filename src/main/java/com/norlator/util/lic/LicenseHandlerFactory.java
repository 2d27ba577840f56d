package com.norlator.util.lic;

import com.norlator.util.ApplicationHome;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * Factory for license handler creation. Uses the first of the classes in the {@link #CLASS_PROPERTY_SEPARATOR}
 * separated list of {@link com.norlator.util.lic.ILicenseHandler} classes specified via the
 * <code>license.handler</code> property inside the <code>license.properties</code> file that can be constructed and
 * initialized. Without such a property, the FlexlmLicenseHandler is used.
 *
 */
public class LicenseHandlerFactory {
	/**
	 * Cached after the first successful creation and returned by every later call; it stays null
	 * when no class works, so the next call tries the whole list again.
	 */
	private static ILicenseHandler licHandler;
	
	private static final String CLASS_PROPERTY_SEPARATOR = ";";
	
	/**
	 * Creates the license handler.
	 * 
	 * @return the license handler, or <code>null</code> if none of the classes could be used.
	 */
	public synchronized static ILicenseHandler createLicenseHandler() {
		if (licHandler != null) {
			return licHandler;
		}
		
		// If the resource is absent, the stream is null and the empty properties make the default
		// handler class apply.
		InputStream is = LicenseHandlerFactory.class.getResourceAsStream("/com/norlator/util/lic/license.properties");
		Properties licProperties = new Properties();
		if (is != null) {
			try {
				licProperties.load(is);
			} catch (IOException e) {
				// if this does not work, the default handler class is used
			}
		}
		
		String licHandlerClass = licProperties.getProperty("license.handler", "com.norlator.util.lic.flexlm.FlexlmLicenseHandler");
		// Entries are not trimmed, so "a.B; c.D" tries "a.B" and then " c.D", which cannot load
		// because of the leading space.
		String[] classNames = licHandlerClass.split(CLASS_PROPERTY_SEPARATOR);
		for (String className : classNames) {
			try {
				// Loaded through the interface's class loader and initialized, so static
				// initializers failing here also count as a failure of this entry.
				Class<?> clazz = Class.forName(className, true, ILicenseHandler.class.getClassLoader());
				Constructor<?> constructor = clazz.getConstructor();
				licHandler = (ILicenseHandler) constructor.newInstance();
				licHandler.init();
				return licHandler;
			} catch (Throwable t) { // trying the next handler
				// Reset so a handler whose init() threw is never cached or returned.
				licHandler = null;
			}
		}
		
		return licHandler;
	}

	/**
	 * Get the file <code>license.dat</code>, which includes the license information, e.g. the node-locked license string.  
	 * @return <code>license.dat</code> file 
	 * @throws IOException
	 */
	public static File getLicenseFile() throws IOException {
		// Without a base directory the file is resolved against the current working directory.
		String homePath = ApplicationHome.getBaseDir(LicenseHandlerFactory.class);
		if (homePath == null) {
			return new File("license.dat");
		} else {
			// The license file sits in the parent of the base directory.
			homePath = new File(homePath).getParentFile().getCanonicalPath();
		}
		
		File licenseFile = new File(homePath, "license.dat");
		return licenseFile;
	}
}
