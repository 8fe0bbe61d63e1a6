// Stand-in for the IDE's message loader: fills a Messages class from its .properties bundle on the class path.
package com.fenreren.nls;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class NLS {

	private NLS() {
	}

	/**
	 * Sets each public static non-final String field of the class to the value of the key of the same name in
	 * the resource {@code <bundleName with '.' as '/'>.properties}. A field without a key is left unchanged.
	 *
	 * @throws IllegalStateException
	 *             if the bundle is not on the class path or cannot be read.
	 */
	public static void initializeMessages(String bundleName, Class<?> clazz) {
		String resource = bundleName.replace('.', '/') + ".properties";
		Properties messages = new Properties();
		try (InputStream in = clazz.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("message bundle not found: " + resource);
			}
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				messages.load(reader);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read message bundle " + resource, e);
		}
		for (Field field : clazz.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			String value = messages.getProperty(field.getName());
			if (value != null && field.getType() == String.class && Modifier.isPublic(modifiers)
					&& Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
				try {
					field.set(null, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
