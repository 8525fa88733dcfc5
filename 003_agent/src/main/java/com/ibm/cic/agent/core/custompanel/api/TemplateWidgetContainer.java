/*
 * Builds a tree of template widgets. Each create method constructs a new child, appends it to this
 * container's list in call order, and passes this container to the child's package-private parent
 * setter, so the child's getParent returns this container. Containers made through createContainer
 * can hold children of their own, which nests the tree. Style, layout and the exclusive-children
 * flag are plain settings read back through getters, and each setter returns this so calls can be
 * chained.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.ContainerStyle;
import com.ibm.cic.agent.core.custompanel.api.TemplateConstants.LayoutType;
import com.ibm.cic.agent.core.custompanel.api.TemplateCustomPanel.UserData;

/**
 * Widget that holds child widgets. Children are created through the create methods,
 * which add them to this container and set this container as their parent.
 */
public class TemplateWidgetContainer extends TemplateWidget<TemplateWidgetContainer> {

	// -- Instance data -------------------------------------------------------------------------------------------

	private TemplateConstants.ContainerStyle style = ContainerStyle.NONE;
	/**
	 * Defaults are a VERTICAL layout and non-exclusive children until the setters below are
	 * called.
	 */
	private TemplateConstants.LayoutType layout = TemplateConstants.LayoutType.VERTICAL;
	private boolean exclusiveChildren = false;
	/**
	 * Keeps children in creation order. Each create method builds a fresh widget, so it adds a
	 * given object only once.
	 */
	private final List<TemplateWidget> children = new ArrayList<TemplateWidget>();

	// -- Creation ------------------------------------------------------------------------------------------------

	public TemplateWidgetContainer() {
		// Passes an empty string rather than null, so getDisplayLabel on an unlabelled container
		// returns "".
		this("");
	}

	public TemplateWidgetContainer(String label) {
		super(label);
	}

	// -- Configuration -------------------------------------------------------------------------------------------
	
	public TemplateWidgetContainer style(ContainerStyle a_style) {
		this.style = a_style;
		return this;
	}

	public TemplateWidgetContainer layout(LayoutType a_layout) {
		this.layout = a_layout;
		return this;
	}

	/**
	 * Only stores the flag for isChildrenExclusive. Nothing in this class acts on it.
	 */
	public TemplateWidgetContainer exclusiveChilden(boolean exclusive) {
		this.exclusiveChildren = exclusive;
		return this;
	}
	
	// -- Children ------------------------------------------------------------------------------------------------
	
	public TemplateWidgetContainer createContainer() {
		// Matches the no-argument constructor: the child container gets an empty label.
		return createContainer("");
	}

	public TemplateWidgetContainer createContainer(String label) {
		final TemplateWidgetContainer container = new TemplateWidgetContainer(label);
		// Every create method does the same two steps. It appends the child, then calls
		// parent(this), so a widget made here never has a null parent.
		this.children.add(container);
		container.parent(this);
		return container;
	}

	/**
	 * The UserData is handed to the new widget, which uses it to read and write its value.
	 */
	public TemplateRadioGroup createRadioGroup(UserData userData) {
		final TemplateRadioGroup radioGroup = new TemplateRadioGroup(userData);
		this.children.add(radioGroup);
		radioGroup.parent(this);
		return radioGroup;
	}

	public TemplatePushButton createPushButton(UserData userData, String displayLabel) {
		final TemplatePushButton button = new TemplatePushButton(userData, displayLabel);
		this.children.add(button);
		button.parent(this);
		return button;
	}

	public TemplateLabel createLabel(String displayLabel) {
		final TemplateLabel label = new TemplateLabel(displayLabel);
		this.children.add(label);
		label.parent(this);
		return label;
	}

	public TemplateText createText(UserData userData) {
		final TemplateText text = new TemplateText(userData);
		this.children.add(text);
		text.parent(this);
		return text;
	}


	public TemplateProperty createProperty(UserData userData, String displayLabel) {
		TemplateProperty prop = new TemplateProperty(userData, displayLabel);
		this.children.add(prop);
		prop.parent(this);
		return prop;
	}

	public TemplateReadonlyList createReadonlyList() {
		final TemplateReadonlyList list = new TemplateReadonlyList();
		this.children.add(list);
		list.parent(this);
		return list;
	}

	public TemplateSingleSelectList createSingleSelectList(UserData userData) {
		TemplateSingleSelectList list = new TemplateSingleSelectList(userData);
		this.children.add(list);
		list.parent(this);
		return list;
	}
	
	public TemplateMultiSelectList createMultiSelectList(UserData userData) {
		TemplateMultiSelectList list = new TemplateMultiSelectList(userData);
		this.children.add(list);
		list.parent(this);
		return list;
	}

	public TemplateCheckBox createCheckBox(UserData userData, String displayLabel, String selectedValue) {
		TemplateCheckBox checkBox = new TemplateCheckBox(userData, displayLabel, selectedValue);
		this.children.add(checkBox);
		checkBox.parent(this);
		return checkBox;
	}
	// -- Properties ----------------------------------------------------------------------------------------------

	public ContainerStyle getContainerStyle() {
		return this.style;
	}

	public LayoutType getLayout() {
		return this.layout;
	}

	public boolean isChildrenExclusive() {
		return this.exclusiveChildren;
	}
	
	/**
	 * Returns the internal list itself, not a copy, so callers see children added later. The
	 * wildcard element type stops callers adding widgets through it without a cast.
	 */
	public List<? extends TemplateWidget> getChildren() {
		return this.children;
	}
}
