package com.ibm.cic.agent.core.custompanel.api;

/**
 * <p>TemplateDropdownList is a drop down list with single or multiple selection.</p>
 */
public class TemplateDropdownList extends TemplateSelectableWidgetContainer<TemplateDropdownList> {

	/**
	 * Single selection unless multiselect(true) is called.
	 */
	private boolean multiselect = false;
	
	/**
	 * Package-private, so lists are created only from within this package.
	 */
	TemplateDropdownList(TemplateCustomPanel.UserData a_userData) {
		super(a_userData);
	}

	/**
	 * Set whether this list is single selection or multiple selections.
	 * @param a_multiselect - if it is true, multiple selections is allowed. Otherwise, 
	 * 													only one selection is allowed
	 * @return This instance of TemplateDropdownList
	 */
	public TemplateDropdownList multiselect(boolean a_multiselect) {
		multiselect = a_multiselect;
		return this;
	}
	
	boolean isMultiselect() {
		return multiselect;
	}
	
	/**
	 * Create a list item in the list
	 * @param a_displayLabel
	 * @param a_dataValue
	 * @return created list item
	 */
	public TemplateListItem createListItem(String a_displayLabel, String a_dataValue) {
		TemplateListItem listItem = new TemplateListItem(getUserData(), a_displayLabel, a_dataValue);
		// Items are added in call order, so the order of createListItem calls gives the item
		// order.
		addItem(listItem);
		return listItem;
	}
}
