/*
 * Selectable list item with a display label and data value, constructed only within its package.
 */
package com.ibm.cic.agent.core.custompanel.api;

public class TemplateListItem extends TemplateSelectableWidget<TemplateListItem> {

	TemplateListItem(TemplateCustomPanel.UserData a_userData, String a_displayLabel, String a_dataValue) {
		super(a_userData, a_displayLabel, a_dataValue);
	}
}
