/*
 * Read-only view of a method entry: its owner slot, handler table, name, flags, descriptor, return
 * and class slots, and local variables.
 */
package com.fenreren.d.model;

import LANVETO.lang.annotation.Nullable;

public interface ClassInfo extends Owned {

	@Nullable
	Position getOwnerSlot();

	HandlerInfo[] getHandlers();

	String getName();

	int getAccessFlags();

	String getDescriptor();

	Position getReturnSlot();

	Position getClassSlot();

	MemberReference[] getLocalVars();

}
