package LANVETO.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The linked labels of the image, by label text. A label stands at an address of its buffer, and
 * its value is that address (or the plain number of an absolute label). A section label
 * also has an end.
 */
public class SymbolTable {

	private static final Map<String, Pointer> labels = new HashMap<>();
	private static final Map<String, Pointer> sectionEnds = new HashMap<>();

	/**
	 * Defines a label at the given address; its value is the address offset.
	 */
	public static void define(Symbol label, Pointer address) {
		labels.put(label.text, new Pointer(address.memory, address.offset));
	}

	/**
	 * Defines a section label that spans size bytes from start.
	 */
	public static void defineSection(Symbol label, Pointer start, int size) {
		define(label, start);
		sectionEnds.put(label.text, new Pointer(start.memory, start.offset + size));
	}

	/**
	 * Forgets every label, before another image is linked.
	 */
	public static void clear() {
		labels.clear();
		sectionEnds.clear();
	}

	/**
	 * Returns a new pointer at the label, or null when the label is not defined.
	 */
	public static Pointer lookupPointer(Symbol label) {
		Pointer p = labels.get(label.text);
		return p == null ? null : new Pointer(p.memory, p.offset);
	}

	public static int lookupIndex(Symbol label) {
		throw new AssertionError();
	}

	public static int lookupLength(Symbol label) {
		throw new AssertionError();
	}

	public static int lookupBytes(Symbol text) {
		throw new AssertionError();
	}

	/**
	 * Start of the section label, or null when it is not defined.
	 */
	public static Pointer lookupField(Symbol text) {
		return lookupPointer(text);
	}

	/**
	 * End of the section label (first byte after it), or null when it is not defined.
	 */
	public static Pointer lookupElement(Symbol args1) {
		Pointer p = sectionEnds.get(args1.text);
		return p == null ? null : new Pointer(p.memory, p.offset);
	}

	/**
	 * Value of the label. A label that is not defined has no value and throws.
	 */
	public static int lookupCount(Symbol args1) {
		Pointer p = labels.get(args1.text);
		if (p == null)
			throw new IllegalArgumentException("undefined label " + args1.text);
		return p.offset;
	}
}
