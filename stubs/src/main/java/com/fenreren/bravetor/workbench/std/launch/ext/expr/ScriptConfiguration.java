// Stand-in for the IDE workbench's expression reading a property of the launch script's configuration.
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;

public class ScriptConfiguration implements Expression {

	private final String name;

	public ScriptConfiguration(String name) {
		this.name = name;
	}

	@Override
	public Object evaluate(Map<String, String> configuration) {
		return configuration.get(this.name);
	}
}
