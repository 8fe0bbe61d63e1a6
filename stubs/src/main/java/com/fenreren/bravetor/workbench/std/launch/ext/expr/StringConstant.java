// Stand-in for the IDE workbench's string constant in expressions.
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;

public class StringConstant implements Expression {

	private final String value;

	public StringConstant(String value) {
		this.value = value;
	}

	@Override
	public Object evaluate(Map<String, String> configuration) {
		return this.value;
	}
}
