package com.norlator.util.nls;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Properties;

/**
 * This is a rather simple message loader class that translates all public,
 * static fields that are of type {@link String} by loading a
 * properties file the name of which, including package, must be given by
 * calling the <code>load</code> method. This allows for simple internationalization
 * of your project.
 * <p>
 * To facilitate usage, enter the load statement of TTNLS into a static
 * initializer block of a class, specify the resource base name, provide
 * the list of message strings and provide a properties file with values, e.g.:
 *
 * <pre>
 * <code>
 * public class Messages {
 *
 *   static {
 *     TTNLS.load("com.norlator.dyana.util.nls.messages", Messages.class);
 *   }
 *
 *   public static String MyLovelyMessage;
 *   public static String OneMoreMessage;
 * }
 * </code>
 * </pre>
 */
public class TTNLS {
	/**
	 * Resolves the properties file from the bundle base name and assigns each matching key to the
	 * public static String field of the same name declared directly in messagesClass.
	 */
	public static void load(String BUNDLE_NAME, Class<?> messagesClass) {
		Properties messages = new Properties();

		try {
			// The leading slash makes the path absolute on the classpath instead of relative to
			// messagesClass's package, e.g. "a.b.messages" becomes "/a/b/messages.properties".
			String propertiesFileName = "/" + BUNDLE_NAME.replace('.', '/')
			+ ".properties";
			try (InputStream in = messagesClass
					.getResourceAsStream(propertiesFileName)) {
				messages.load(in);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

		Field[] fields = messagesClass.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			// getFields also returns inherited public fields; only fields declared by
			// messagesClass itself are filled.
			if (field.getDeclaringClass() != messagesClass)
				continue;

			int mod = field.getModifiers();

			if ((mod & Modifier.PUBLIC) != Modifier.PUBLIC)
				continue;
			if ((mod & Modifier.STATIC) != Modifier.STATIC)
				continue;
			if (field.getType() != String.class)
				continue;

			try {
				String val = messages.getProperty(field.getName());
				// A field with no key in the file keeps its current value.
				if (val != null)
					field.set(null, val);
			} catch (Exception e) {
				// A public static final String field passes the filters but cannot be set, so a
				// matching key for it ends here as a RuntimeException.
				throw new RuntimeException(e);
			}
		}
	}
}
