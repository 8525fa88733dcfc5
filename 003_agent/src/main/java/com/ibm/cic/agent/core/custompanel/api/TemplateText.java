package com.ibm.cic.agent.core.custompanel.api;

/**
 * A one-line text box in a customization panel.
 */
public class TemplateText extends TemplateWritableWidget<TemplateText> {
	private TemplateConstants.TextStyle textStyle = TemplateConstants.TextStyle.NONE;
	/**
	 * Empty rather than null, so getDescription returns a string until description sets one, which
	 * may be null.
	 */
	private String description = ""; //$NON-NLS-1$

	TemplateText(TemplateCustomPanel.UserData userData) {
		super(userData);
		// Text boxes fill the available width by default.
		horizontalFill(true);
	}

	public TemplateText style(TemplateConstants.TextStyle style) {
		this.textStyle = style;
		return this;
	}

	public TemplateText description(String desc) {
		this.description = desc;
		return this;
	}

	public TemplateConstants.TextStyle getStyle() {
		return this.textStyle;
	}

	public String getDescription() {
		return this.description;
	}

	/**
	 * @deprecated Not supported by {@link TemplateText}.
	 */
	@Override
	@Deprecated
	public TemplateText displayLabel(String label) {
		// A text box is labelled through TemplateProperty instead; this always throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * @deprecated Not supported by {@link TemplateText}.
	 */
	@Override
	@Deprecated
	public String getDisplayLabel() {
		throw new UnsupportedOperationException();
	}

}
