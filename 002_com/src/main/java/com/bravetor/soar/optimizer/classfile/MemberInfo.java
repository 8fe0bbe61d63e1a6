/*
 * Abstract base that stores the owner Command, index and flags for FieldInfo and MethodInfo; each
 * subclass answers isMethod.
 */
package com.bravetor.soar.optimizer.classfile;

import com.fenreren.e.tree.Command;

public abstract class MemberInfo {
	private final Command       owner;
	private final int		    index;
	private final int   flags;

	public MemberInfo(Command owner, int index, int flags) {
		this.owner = owner;
		// Requires the index to equal the owner's type field; Java checks this only when
		// assertions are enabled.
		assert index == owner.type;
		this.index = index;
		this.flags = flags;
	}

	public Command getOwner() {
		return this.owner;
	}

	public int getIndex() {
		return this.index;
	}

	public int getFlags() {
		return this.flags;
	}

	public abstract boolean isMethod();
}
