package com.ibm.cic.agent.core.custompanel.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A selectable value that is part of a container element such as a {@link TemplateRadioGroup}.
 * 
 * @param <T> Type of the subclass that wraps this value.
 */
public class TemplateSelectableWidget<T extends TemplateSelectableWidget<T>> extends TemplateWritableWidget<T> {
	public enum DeselectAction {
		NONE, DISABLE, HIDE
	}

	/**
	 * LinkedHashMap keeps containers in creation order; each one records what should happen to it
	 * when this widget is deselected.
	 */
	private final Map<TemplateWidgetContainer,DeselectAction> children = new LinkedHashMap<TemplateWidgetContainer,DeselectAction>();
	private final String selectedValue;
	
	TemplateSelectableWidget(TemplateCustomPanel.UserData userData, String displayLabel, String selectedValue) {
		super(userData, displayLabel);
		this.selectedValue = selectedValue;
	}

	public boolean isSelected() {
		// Reports not selected if the user data value is null.
		final Object value = getUserData().getValue();
		return value != null && value.equals(selectedValue);
	}
	
	public String getSelectedValue(){
		return selectedValue;
	}

	public TemplateWidgetContainer createContainer() {
		return createContainer(DeselectAction.NONE);
	}
	
	/**
	 * Containers are matched by identity, so each call adds a new entry.
	 */
	public TemplateWidgetContainer createContainer(DeselectAction action) {
		final TemplateWidgetContainer container = new TemplateWidgetContainer();
		children.put(container, action);
		return container;
	}

	public Map<TemplateWidgetContainer,DeselectAction> getChildren() {
		return children;
	}

}
