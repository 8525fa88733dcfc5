package com.ibm.cic.agent.core.custompanel.api;

/**
 *   Design a list widget on a Template Panel.
 *   TemplateList is a list view with multiple mode and single mode.
 *   The default selection type for the list is {@link com.ibm.cic.agent.core.custompanel.api.TemplateConstants.ListSelection#SINGLE_SELECTION} and 
 *   the default view style for the list is TemplateConstants.ListStyle.DROP_DOWN.
 *    
 */
public class TemplateList extends TemplateWidget<TemplateList> {
	
	/**
	 * These defaults apply only with the no-argument constructor; the three-argument one
	 * overwrites both fields.
	 */
	private TemplateConstants.ListStyle style = TemplateConstants.ListStyle.DROP_DOWN;
	private TemplateConstants.ListSelection selectionStyle = TemplateConstants.ListSelection.SINGLE_SELECTION;

	/**
	 * Constructor: Create a list widget on Template Panel
	 * @param list style
	 * @param list selection style
	 * @param display label
	 */

	public TemplateList(TemplateConstants.ListStyle a_style, TemplateConstants.ListSelection a_selection, String a_displayLabel) {
		super(a_displayLabel);
		style = a_style;
		// A null style or selection passed here replaces the default and is returned as null by
		// the getters.
		selectionStyle = a_selection;
	}

	/**
	 * Constructor: Create a list widget on Template Panel
	 */

	public TemplateList() {
	}


	/**
	 * Set the selection style of this list
	 * @param list selection
	 * @return - This instance of TemplateList
	 */

	public TemplateList selection(TemplateConstants.ListSelection a_selection) {
		selectionStyle = a_selection;
		return this;
	}

	/**
	 * Set the view style of this list
	 * @param list style
	 * @return This instance of TemplateList
	 */
	
	public TemplateList style(TemplateConstants.ListStyle a_style) {
		style = a_style;
		return this;
	}
	
	/**
	 * Get the view style of this list
	 * @return list style
	 */

	public TemplateConstants.ListStyle getStyle() {
		return style;
	}

	/**
	 * Get the selection style of this list
	 * @return selection style
	 */

	public TemplateConstants.ListSelection getSelectionStyle() {
		return selectionStyle;
	}
}
