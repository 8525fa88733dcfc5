package com.ibm.cic.agent.core.custompanel.api;

/**
 * @deprecated 
 */
@Deprecated
public class TemplateButton extends TemplateWidget<TemplateButton> {

	/**
	 * PUSH unless a constructor or style() sets another style.
	 */
	private TemplateConstants.ButtonStyle buttonStyle = TemplateConstants.ButtonStyle.PUSH;
	/**
	 * Null until callBackClass is called; getCallBackClass may return null.
	 */
	private ITemplateCallBack callBackClass;

	/**
	 * Constructor: Create a template button widget on Template Panel with customized text and style.
	 * @param button style
	 * @param button text
	 */

	public TemplateButton(TemplateConstants.ButtonStyle a_style, String a_displayLabel) {
		super(a_displayLabel);
		// Replaces the PUSH default with the given style.
		buttonStyle = a_style;
	}

	/**
	 * Constructor: Create a template button widget on Template Panel with customized text.
	 * @param button text
	 */

	public TemplateButton(String a_displayLabel) {
		super(a_displayLabel);
	}


	/**
	 * Set a ITemplateCallBack to be called when the button is pressed. 
	 * @param a_class instance of ITemplateCallBack
	 * @return instance of TemplateButton
	 */

	public TemplateButton callBackClass(ITemplateCallBack a_class) {
		// A later call replaces the earlier callback; the fluent return allows chaining.
		callBackClass = a_class;
		return this;
	}
	
	/**
	 * Set button style
	 * @param a_style button style
	 * @return TemplateButton object
	 */
	
	public TemplateButton style(TemplateConstants.ButtonStyle a_style) {
		buttonStyle = a_style;
		return this;
	}


	/**
	 * Get template button style
	 * @return button style
	 */

	public TemplateConstants.ButtonStyle getStyle() {
		return buttonStyle;
	}

	/**
	 * Get ITemplateCallBack instance which was specified by {@link #callBackClass} 
	 * @return instance of ITemplateCallBack
	 */

	public ITemplateCallBack getCallBackClass() {
		return callBackClass;
	}
}
