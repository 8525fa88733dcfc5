package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for a set of selectable values in a customization panel.
 */
public abstract class TemplateSelectableWidgetContainer<T extends TemplateSelectableWidgetContainer<T>> extends TemplateWritableWidget<T> {

	/**
	 * Items are kept in creation order, in the order addItem received them.
	 */
	private final List<TemplateSelectableWidget> items = new ArrayList<TemplateSelectableWidget>();

	TemplateSelectableWidgetContainer(TemplateCustomPanel.UserData userData) {
		super(userData);
	}

	void addItem(TemplateSelectableWidget item) {
		items.add(item);
	}

	public List<TemplateSelectableWidget> getItems() {
		return items;
	}
}
