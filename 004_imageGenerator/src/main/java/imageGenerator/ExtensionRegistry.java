package imageGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Finds the extensions on the class path: the implementations of a type listed in
 * META-INF/services/&lt;type name&gt;.
 */
public final class ExtensionRegistry {

	private static final Map found = new HashMap();

	private ExtensionRegistry() {
	}

	/**
	 * Forgets the extensions found so far, so the next find looks again.
	 */
	public static synchronized void reset() {
		found.clear();
	}

	public static synchronized List find(Class type) {
		List extensions = (List) found.get(type);
		if (extensions == null) {
			extensions = new ArrayList();
			for (Iterator i = ServiceLoader.load(type).iterator(); i.hasNext();) {
				extensions.add(i.next());
			}
			found.put(type, extensions);
		}
		return extensions;
	}
}
