/*
 * A MemberInfo whose isMethod always answers false, so it marks a field rather than a method.
 */
package com.bravetor.soar.optimizer.classfile;

import com.fenreren.e.tree.Command;

public class FieldInfo extends MemberInfo {
	public FieldInfo(Command owner, int index, int flags) {
		super(owner, index, flags);
	}

	@Override
	public boolean isMethod() {
		return false;
	}
}
