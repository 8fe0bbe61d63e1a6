/*
 * A visitor over DWARF data, with a method for each debug section type and for compilation units,
 * entries, abbreviation declarations and symbol addresses. Elements of type q receive it through
 * generateUsing.
 */
package com.fenreren.A.B.A;

/**
 * Visitor of the DWARF model: each element hands itself to the method of its kind.
 */
public interface p {
	void generateDebugInfo(DebugInfo info);

	void generateDebugAbbrev(DebugAbbrev abbrev);

	void generateDebugRanges(DebugRanges ranges);

	void generateDebugAranges(DebugAranges aranges);

	void generateDebugFrame(DebugFrame frame);

	void generateDebugStr(DebugStr debugstr);

	void generateDebugPubNames(DebugPubNames pubnames);

	void generateDebugMacInfo(DebugMacInfo macinfo);

	void generateDebugLine(DebugLine line);

	void generateDebugLoc(DebugLoc loc);

	void generateCompilationUnitInfo(com.fenreren.A.B.A.B.c cu);

	void generateDebugEntry(DebugEntry entry);

	void generateAbbreviationDeclaration(AbbreviationDeclaration declaration);

	void generateSymbolAddress(com.fenreren.A.B.A.A.j address);
}
