package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;

/**
 * A TemplateCheckBox maps its check state to the UserData string value: the selected value when checked, the
 * deselected value otherwise.
 */
public class TemplateCheckBox extends TemplateSelectableWidget<TemplateCheckBox> {
	private String deselectedValue;

	TemplateCheckBox(UserData userData, String displayLabel, String selectedValue) {
		super(userData, displayLabel, selectedValue);
	}

	/**
	 * Sets the value stored in the user data when the check box is deselected.
	 * 
	 * @param deselectedValue
	 */
	public TemplateCheckBox deselectedValue(String deselectedValue) {
		this.deselectedValue = deselectedValue;
		return this;
	}

	public void setSelected(boolean b) {
		// deselectedValue is null unless it was set. Unchecking then clears the value, and
		// getValue falls back to the default.
		getUserData().setValue(b ? getSelectedValue() : deselectedValue);
	}
}
