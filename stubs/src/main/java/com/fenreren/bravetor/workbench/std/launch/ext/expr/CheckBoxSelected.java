// Stand-in for the IDE workbench's expression telling whether a check box option is ticked.
package com.fenreren.bravetor.workbench.std.launch.ext.expr;

import java.util.Map;

import com.fenreren.bravetor.workbench.std.launch.ext.CheckBoxOption;

public class CheckBoxSelected implements Expression {

	private final CheckBoxOption option;

	public CheckBoxSelected(CheckBoxOption option) {
		this.option = option;
	}

	@Override
	public Object evaluate(Map<String, String> configuration) {
		return Boolean.valueOf(this.option.getValue(configuration));
	}
}
