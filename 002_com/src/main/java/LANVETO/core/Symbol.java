/*
 * Holds a string. toString returns it, and hasSameText compares two symbols' text with equals.
 */
package LANVETO.core;

public class Symbol {
	public String text;

	public Symbol(String text) {
		this.text=text;
	}

	public void release() {
		
	}

	@Override
	public String toString() {
		return text;
	}
	public boolean hasSameText(Symbol p) {
		return text.equals(p.text);
	}
}
