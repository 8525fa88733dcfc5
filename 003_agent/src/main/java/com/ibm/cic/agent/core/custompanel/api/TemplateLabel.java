/*
 * Holds the display settings of a read-only label: a style that starts as NONE and a wrap flag.
 * Each setter returns the same label so calls can be chained.
 */
package com.ibm.cic.agent.core.custompanel.api;

/**
 * A widget representing a read-only label in a customization panel.
 */
public class TemplateLabel extends TemplateWidget<TemplateLabel> {

	private TemplateConstants.LabelStyle labelStyle = TemplateConstants.LabelStyle.NONE;

	/**
	 * Wrapping is on unless wrap(false) is called.
	 */
	private boolean isWrapEnabled = true;

	TemplateLabel(String displayLabel) {
		super(displayLabel);
	}

	public TemplateLabel style(TemplateConstants.LabelStyle style) {
		this.labelStyle = style;
		return this;
	}

	public TemplateConstants.LabelStyle getStyle() {
		return labelStyle;
	}

	public TemplateLabel wrap(boolean enableWrap) {
		this.isWrapEnabled = enableWrap;
		return this;
	}

	public boolean isWrapEnabled() {
		return isWrapEnabled;
	}
}
