// Stands in for MicroUI's start-up hook, which the embedded VM's MicroUI runtime subclasses per platform.
package ej.microui;

import ej.microui.event.generator.GenericEventGenerator;

public abstract class SystemMicroUI {

	public abstract void init();

	public abstract void systemStart();

	/**
	 * Creates the generic event generator of the given class, which must have a public no-argument constructor.
	 */
	protected GenericEventGenerator newGenericEventGenerator(String className) {
		try {
			return Class.forName(className).asSubclass(GenericEventGenerator.class).getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(className, e);
		}
	}
}
