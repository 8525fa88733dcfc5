/*
 * Push button bound to user data and a label. It is laid out at the start of its row and does not
 * stretch horizontally.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A push button.
 */
public class TemplatePushButton extends TemplateWritableWidget<TemplatePushButton> {

	TemplatePushButton(TemplateCustomPanel.UserData userData, String displayLabel) {
		super(userData, displayLabel);
		horizontalAlign(TemplateConstants.Alignment.BEGINNING);
		extendHorizontal(false);
	}

}
