/*
 * Pairs a display label with an inner text box built on the same user data. Description and style
 * calls are forwarded to that text box, and the property fills its row horizontally.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A labelled {@link TemplateText}.
 */
public class TemplateProperty extends TemplateWritableWidget<TemplateProperty> {

	private final TemplateText text;

	TemplateProperty(TemplateCustomPanel.UserData userData, String displayLabel) {
		super(userData, displayLabel);
		this.text = new TemplateText(userData);
		horizontalFill(true);
	}

	public TemplateProperty description(String desc) {
		this.text.description(desc);
		return this;
	}

	public TemplateProperty style(TemplateConstants.TextStyle style) {
		this.text.style(style);
		return this;
	}

	public TemplateConstants.TextStyle getStyle() {
		return this.text.getStyle();
	}

	public String getDescription() {
		return text.getDescription();
	}

}
