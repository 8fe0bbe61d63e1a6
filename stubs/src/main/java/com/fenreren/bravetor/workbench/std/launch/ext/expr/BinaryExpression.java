// Stand-in for the IDE workbench's binary expression, with the operators the launch pages use.
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;
import java.util.Objects;

public class BinaryExpression implements Expression {

	/** The two values are equal. */
	public static final int EQUALS = 1;
	/** Both values are true. */
	public static final int AND = 3;

	private final int operator;
	private final Expression left;
	private final Expression right;

	public BinaryExpression(int operator, Expression left, Expression right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	@Override
	public Object evaluate(Map<String, String> configuration) {
		Object l = this.left.evaluate(configuration);
		Object r = this.right.evaluate(configuration);
		switch (this.operator) {
		case EQUALS:
			return Boolean.valueOf(Objects.equals(l, r));
		case AND:
			return Boolean.valueOf(Boolean.TRUE.equals(l) && Boolean.TRUE.equals(r));
		default:
			throw new IllegalStateException("unknown operator " + this.operator);
		}
	}
}
