/*
 * Class with no fields and only a no-argument constructor.
 */
package LANVETO.core;

public class Placeholder {

	public Placeholder() {
		super();
	}

}
