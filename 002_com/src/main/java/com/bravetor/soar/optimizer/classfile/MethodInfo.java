/*
 * MemberInfo for methods; besides the shared owner, index and flags, it carries a ClassInfo named
 * code, a list of LocalVariable entries and a maxStack count, all set once in the constructor.
 */
package com.bravetor.soar.optimizer.classfile;

import com.fenreren.e.tree.Command;
import com.bravetor.soar.optimizer.model.ClassInfo;

import java.util.List;

public class MethodInfo extends MemberInfo {
	private final ClassInfo          code;
	private final List<LocalVariable> locals;
	private final int                   maxStack;

	public MethodInfo(Command owner, ClassInfo code, int index, int flags, List<LocalVariable> locals, int maxStack) {
		super(owner, index, flags);
		this.code = code;
		// The list reference is stored as given, so later changes the caller makes to it show
		// through getLocals.
		this.locals = locals;
		this.maxStack = maxStack;
	}

	@Override
	public boolean isMethod() {
		return true;
	}

	public ClassInfo getCode() {
		return this.code;
	}

	public List<LocalVariable> getLocals() {
		return this.locals;
	}

	public int getMaxStack() {
		return this.maxStack;
	}
}
