package com.ibm.cic.agent.core.custompanel.api;

/**
 * A selectable list item; only code in this package can create one, e.g.
 * TemplateDropdownList.createListItem.
 */
public class TemplateListItem extends TemplateSelectableWidget<TemplateListItem> {

	TemplateListItem(String a_displayLabel, String a_dataValue) {
		super(a_displayLabel, a_dataValue);
	}
}
