package com.ibm.cic.agent.core.custompanel.api;

/**
 * A set of related radio buttons in a customization panel.
 */
public class TemplateRadioGroup extends TemplateSelectableWidgetContainer {

	TemplateRadioGroup(TemplateCustomPanel.UserData userData) {
		super(userData);
	}

	/**
	 * Every button shares the group's user data and is told apart by profileValue.
	 */
	public TemplateRadioButton createRadioButton(String displayLabel, String profileValue) {
		final TemplateRadioButton button = new TemplateRadioButton(getUserData(), displayLabel, profileValue);
		addItem(button);
		return button;
	}

	/**
	 * @deprecated Not supported by {@link TemplateRadioGroup}.
	 */
	@Override
	@Deprecated
	public TemplateWidget displayLabel(String label) {
		// A group has no label of its own; this always throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * @deprecated Not supported by {@link TemplateRadioGroup}.
	 */
	@Override
	@Deprecated
	public String getDisplayLabel() {
		throw new UnsupportedOperationException();
	}

}
