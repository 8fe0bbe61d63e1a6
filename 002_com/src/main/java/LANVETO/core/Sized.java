/*
 * Marker interface with no methods or constants.
 */
package LANVETO.core;

public interface Sized {
}
