// Stand-in for the IDE workbench's expression telling whether the launch uses a given VM configuration.
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;

public class VMConfiguration implements Expression {

	/** The VM configuration a launch uses when it names none. */
	public static final String VMDefault = "default";

	/** The launch configuration property naming the VM configuration. */
	public static final String PROPERTY = "vm.configuration";

	private final String configurationName;

	public VMConfiguration(String configurationName) {
		this.configurationName = configurationName;
	}

	@Override
	public Object evaluate(Map<String, String> configuration) {
		String used = configuration.get(PROPERTY);
		return Boolean.valueOf(this.configurationName.equals(used == null ? VMDefault : used));
	}
}
