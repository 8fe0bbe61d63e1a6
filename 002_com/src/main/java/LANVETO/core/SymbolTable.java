package LANVETO.core;

public class SymbolTable {

	public static Pointer lookupPointer(Symbol label) {
		throw new AssertionError();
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

	public static Pointer lookupField(Symbol text) {
		throw new AssertionError();
	}

	public static Pointer lookupElement(Symbol args1) {
		throw new AssertionError();
	}

	public static int lookupCount(Symbol args1) {
		throw new AssertionError();
	}
}
