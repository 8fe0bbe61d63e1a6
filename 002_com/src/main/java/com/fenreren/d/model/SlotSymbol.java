/*
 * Symbol that also reports the slot position where it is stored.
 */
package com.fenreren.d.model;

public interface SlotSymbol extends Symbol {
	Position getSlot();
}
