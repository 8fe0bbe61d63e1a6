// Stand-in for the IDE workbench's boolean constants in expressions.
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;

public class BooleanConstant implements Expression {

	public static final BooleanConstant TRUE = new BooleanConstant(Boolean.TRUE);
	public static final BooleanConstant FALSE = new BooleanConstant(Boolean.FALSE);

	private final Boolean value;

	private BooleanConstant(Boolean value) {
		this.value = value;
	}

	@Override
	public Object evaluate(Map<String, String> configuration) {
		return this.value;
	}
}
