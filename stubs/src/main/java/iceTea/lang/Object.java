// Stand-in for the root class of the simulator's translated code.
package iceTea.lang;

public class Object {
}
