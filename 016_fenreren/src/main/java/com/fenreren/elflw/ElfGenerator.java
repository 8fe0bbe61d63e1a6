/*
 * Gives each kind of ELF node its own callback, so code walking units, sections and entries acts
 * per kind without instanceof tests: a node's generateUsing calls the matching method here with
 * itself. Every implementation must handle all ten kinds.
 */
package com.fenreren.elflw;

import com.fenreren.elflw.nodes.DynamicAllocationSection;
import com.fenreren.elflw.nodes.ElfRelocatableUnit;
import com.fenreren.elflw.nodes.ProgAllocationSection;
import com.fenreren.elflw.nodes.ProgControlSection;
import com.fenreren.elflw.nodes.RelocationEntry;
import com.fenreren.elflw.nodes.RelocationSection;
import com.fenreren.elflw.nodes.StringSection;
import com.fenreren.elflw.nodes.SymbolTableEntry;
import com.fenreren.elflw.nodes.SymbolTableSection;
import com.fenreren.elflw.nodes.TargetSpecificSection;

/**
 * Visitor of the ELF nodes: each node's <code>generateUsing</code> calls the method of its kind.
 */
public interface ElfGenerator {

	void generateRelocationSection(RelocationSection section);

	void generateSymbolTableSection(SymbolTableSection section);

	void generateStringSection(StringSection section);

	void generateDynamicAllocationSection(DynamicAllocationSection section);

	void generateProgAllocationSection(ProgAllocationSection section);

	void generateProgControlSection(ProgControlSection section);

	/**
	 * Receives every TargetSpecificSection subclass unless a subclass overrides generateUsing, so
	 * those subclasses must be told apart here.
	 */
	void generateTargetSpecificSection(TargetSpecificSection section);

	void generateElfRelocatableUnit(ElfRelocatableUnit unit);

	void generateRelocationEntry(RelocationEntry entry);

	void generateSymbolTableEntry(SymbolTableEntry entry);
}
