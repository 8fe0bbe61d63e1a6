/*
 * Static source of a MemoryBuffer; getMemory throws AssertionError on every call.
 */
package LANVETO.core;

public class MemoryProvider {
	
	public static MemoryBuffer getMemory() {
		throw new AssertionError();
	}
}
