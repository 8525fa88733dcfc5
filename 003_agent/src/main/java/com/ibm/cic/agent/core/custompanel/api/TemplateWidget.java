package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.Alignment;

/**
 * Base class for {@link TemplateCustomPanel} widget class hierarchy. 
 */
public abstract class TemplateWidget<T extends TemplateWidget<T>> {

	// -- Instance data ---------------------------------------------------------------------------

	private TemplateConstants.Alignment horizontalAlignment = TemplateConstants.Alignment.FILL;
	/**
	 * Defaults give horizontal FILL that also extends, so a new widget takes the full width of its
	 * parent.
	 */
	private boolean extendHorizontal = true;
	private TemplateConstants.Alignment verticalAlignment = TemplateConstants.Alignment.CENTER;
	/**
	 * Vertically a new widget is centered and does not grow; verticalFill or
	 * horizontalVerticalFill change this.
	 */
	private boolean extendVertical = false;
	private int indent = 0;
	private String displayLabel;
	private boolean enabled = true;
	private boolean visible = true;

	/**
	 * Set only through parent(), which the container create methods call; stays null otherwise.
	 */
	private TemplateWidgetContainer parentWidget;

	// -- Creation --------------------------------------------------------------------------------

	TemplateWidget() {
		// An unlabeled widget gets an empty label rather than null, so getDisplayLabel is non-null
		// unless displayLabel(null) is called later.
		this("");
	}

	TemplateWidget(String label) {
		this.displayLabel = label;
	}

	// -- Configuration ---------------------------------------------------------------------------
	/**
	 * Set the display label of widget
	 * 
	 * @param label  Label text
	 */
	public T displayLabel(String label) {
		this.displayLabel = label;
		// The unchecked cast relies on T being the concrete subclass itself, as in
		// TemplateWidgetContainer extends TemplateWidget<TemplateWidgetContainer>; it lets setters
		// chain without losing the subtype.
		return (T) this;
	}

	/**
	 * Set horizontal alignment of widget
	 * 
	 * @param a_alignment  Alignment
	 */
	public T horizontalAlign(Alignment a_alignment) {
		this.horizontalAlignment = a_alignment;
		return (T) this;
	}

	/**
	 * Whether to extend widget horizontally
	 * 
	 * @param a_extendHorizontal  {@code true} or {@code false}
	 */
	public T extendHorizontal(boolean a_extendHorizontal) {
		this.extendHorizontal = a_extendHorizontal;
		return (T) this;
	}

	/**
	 * Unlike extendHorizontal, this also forces the alignment to FILL, overwriting any earlier
	 * horizontalAlign call; passing false still leaves FILL set.
	 */
	public T horizontalFill(boolean a_extendHorizontal) {
		this.horizontalAlignment = Alignment.FILL;
		this.extendHorizontal = a_extendHorizontal;
		return (T) this;
	}

	/**
	 * Set vertical alignment of widget
	 * 
	 * @param a_alignment  Alignment
	 */
	public T verticalAlign(Alignment a_alignment) {
		this.verticalAlignment = a_alignment;
		return (T) this;
	}

	/**
	 * Whether to extend widget vertically
	 * 
	 * @param a_extendVertical  {@code true} or {@code false}
	 */
	public T extendVertical(boolean a_extendVertical) {
		this.extendVertical = a_extendVertical;
		return (T) this;
	}

	/**
	 * Vertical fill is same as extend vertical. Sets vertical alignment to FILL.
	 * @param a_extendVertical
	 * @return this widget
	 */
	public T verticalFill(boolean a_extendVertical) {
		this.verticalAlignment = Alignment.FILL;
		this.extendVertical = a_extendVertical;
		return (T) this;
	}

	/**
	 * Sets both axes to FILL and gives both the same extend flag, overwriting earlier alignment
	 * and extend settings.
	 */
	public T horizontalVerticalFill(boolean a_extendBoth) {
		this.horizontalAlignment = Alignment.FILL;
		this.verticalAlignment = Alignment.FILL;
		this.extendHorizontal = a_extendBoth;
		this.extendVertical = a_extendBoth;
		return (T) this;
	}

	public T indent(int a_indent) {
		this.indent = a_indent;
		return (T) this;
	}

	public T visible(boolean a_visible) {
		this.visible = a_visible;
		return (T) this;
	}

	public T enabled(boolean a_enabled) {
		this.enabled = a_enabled;
		return (T) this;
	}

	/**
	 * Called by parent container to establish this widget's ownership.
	 */
	T parent(TemplateWidgetContainer parentContainer) {
		// Package-private so only containers in this package assign ownership; it does not remove
		// the widget from any earlier parent's child list.
		this.parentWidget = parentContainer;
		return (T) this;
	}

	// -- Properties ------------------------------------------------------------------------------

	public Alignment getHorizontalAlignment() {
		return this.horizontalAlignment;
	}

	public Alignment getVerticalAlignment() {
		return this.verticalAlignment;
	}

	public boolean getExtendHorizontal() {
		return this.extendHorizontal;
	}

	public boolean getExtendVertical() {
		return this.extendVertical;
	}

	public int getIndent() {
		return this.indent;
	}

	public String getDisplayLabel() {
		return this.displayLabel;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public boolean getVisible() {
		return this.visible;
	}

	/*
	 * May be null for widgets not created through a container.
	 */
	public TemplateWidgetContainer getParent() {
		return this.parentWidget;
	}
}
