/*
 * Holds a list's elements as two parallel lists of display labels and stored values. Both lists
 * change only through element and clear, so index i names the same element in each, and size
 * counts the labels. Subclasses decide how the selection is read and written. The widget-wide
 * display label is not supported, since each element carries its own label.
 */
package com.ibm.cic.agent.core.custompanel.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for select/multi-select lists in a customization panel.
 */
public abstract class TemplateSelectableList<T extends TemplateSelectableList<T>> extends TemplateWritableWidget<T> {
	private final List<String> labels = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	TemplateSelectableList(TemplateCustomPanel.UserData userData) {
		super(userData);
	}

	@SuppressWarnings("unchecked")
	public T element(String displayLabel, String value) {
		labels.add(displayLabel);
		values.add(value);
		return (T) this;
	}

	@SuppressWarnings("unchecked")
	public T clear() {
		labels.clear();
		values.clear();
		return (T) this;
	}

	public String[] getLabels() {
		return labels.toArray(new String[labels.size()]);
	}

	public String getLabel(int i) {
		return labels.get(i);
	}

	/**
	 * An index outside 0 to size()-1 makes the underlying list throw IndexOutOfBoundsException.
	 */
	public String getValue(int i) {
		return values.get(i);
	}

	public int size() {
		return labels.size();
	}

	public abstract boolean isSelected(int i);

	public abstract int[] getSelectedIndexes();

	public abstract void setSelectedIndexes(int[] indexes);

	public abstract void setSelected(String value);

	/**
	 * @deprecated Not supported by {@link TemplateSelectableList}.
	 */
	@Override
	@Deprecated
	public T displayLabel(String label) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @deprecated Not supported by {@link TemplateSelectableList}.
	 */
	@Override
	@Deprecated
	public String getDisplayLabel() {
		throw new UnsupportedOperationException();
	}

}
