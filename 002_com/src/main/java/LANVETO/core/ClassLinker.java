/*
 * Empty base type, so Pointer's memory field can hold a MemoryBuffer.
 */
package LANVETO.core;

public class ClassLinker {

}
