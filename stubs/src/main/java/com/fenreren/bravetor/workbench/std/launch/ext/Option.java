// Stand-in for the IDE workbench's option: a control that edits one property of the launch configuration.
package com.fenreren.bravetor.workbench.std.launch.ext;

import java.util.Map;

import com.fenreren.bravetor.workbench.std.launch.ext.expr.Expression;
import com.fenreren.bravetor.workbench.std.launch.ext.validator.OptionValidator;

/**
 * An option stores its value as text under its property name in the launch configuration; an option whose
 * property is not set there holds its initial value.
 */
public abstract class Option implements PageContent {

	private final StringLabel label;
	private final String property;
	private Description description;
	private Expression enableCondition;
	private OptionValidator validator;

	protected Option(StringLabel label, String property) {
		this.label = label;
		this.property = property;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public void setEnableCondition(Expression enableCondition) {
		this.enableCondition = enableCondition;
	}

	public void setOptionValidator(OptionValidator validator) {
		this.validator = validator;
	}

	public StringLabel getLabel() {
		return this.label;
	}

	public String getProperty() {
		return this.property;
	}

	public Description getDescription() {
		return this.description;
	}

	public Expression getEnableCondition() {
		return this.enableCondition;
	}

	public OptionValidator getOptionValidator() {
		return this.validator;
	}

	public abstract String getInitialValue();

	/**
	 * @return the value of this option in the given launch configuration.
	 */
	public String getValue(Map<String, String> configuration) {
		String value = configuration.get(this.property);
		return value == null ? getInitialValue() : value;
	}

	/**
	 * @return whether the option can be edited in the given launch configuration (no condition: always).
	 */
	public boolean isEnabled(Map<String, String> configuration) {
		return this.enableCondition == null || Boolean.TRUE.equals(this.enableCondition.evaluate(configuration));
	}

	/**
	 * @return null if the value is accepted, else the error message to show.
	 */
	public String validate(String value) {
		return this.validator == null ? null : this.validator.validate(value);
	}
}
