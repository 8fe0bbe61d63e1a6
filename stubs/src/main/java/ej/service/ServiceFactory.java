// Stand-in for the embedded VM's ej.service.ServiceFactory: a registry of one implementation per service type.
package ej.service;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceFactory {

	private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

	private ServiceFactory() {
	}

	public static <T> void register(Class<T> service, T implementation) {
		SERVICES.put(service, implementation);
	}

	/**
	 * @return the registered implementation, or null
	 */
	public static <T> T getService(Class<T> service) {
		return service.cast(SERVICES.get(service));
	}

	/**
	 * @throws NoSuchElementException
	 *             when none is registered
	 */
	public static <T> T getRequiredService(Class<T> service) {
		T implementation = getService(service);
		if (implementation == null) {
			throw new NoSuchElementException("no " + service.getName() + " registered");
		}
		return implementation;
	}
}
