/*
 * Radio button that, when selected, writes its own selected value as the profile value. Buttons
 * that share one user data are told apart by that value.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A radio button in a customization panel.
 */
public class TemplateRadioButton extends TemplateSelectableWidget<TemplateRadioButton> {

	TemplateRadioButton(TemplateCustomPanel.UserData userData, String displayLabel, String selectedValue) {
		super(userData, displayLabel, selectedValue);
	}

	public void setSelected() {
		setProfileValue(getSelectedValue());
	}

}
