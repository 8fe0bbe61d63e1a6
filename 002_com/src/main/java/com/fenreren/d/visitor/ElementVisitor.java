/*
 * Callbacks for walking model elements. Each kind of element has its own visit method, and symbols
 * have variants that carry an int or long value. ClassFile.accept calls visitClassFile.
 */
package com.fenreren.d.visitor;

import com.fenreren.d.model.ClassDescriptor;
import com.fenreren.d.model.ClassInfo;
import com.fenreren.d.model.IndexedSlot;
import com.fenreren.d.model.LinkContext;
import com.fenreren.d.model.SlotSymbol;

public interface ElementVisitor {

	void visitMethod(ClassDescriptor method);

	void visitField(IndexedSlot field);

	void visitSymbol(SlotSymbol symbol);

	void visitClass(ClassInfo classInfo);

	void visitClassFile(LinkContext classFile);

	void visitSymbolInt(SlotSymbol symbol, int value);

	void visitSymbolLong(SlotSymbol symbol, long i);

	void visitLoadable(SlotSymbol symbol);

}
