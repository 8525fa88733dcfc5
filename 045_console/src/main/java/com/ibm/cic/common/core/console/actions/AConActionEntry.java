package com.ibm.cic.common.core.console.actions;

import com.ibm.cic.common.core.console.manager.IConManager;

/**
 * Base for actions bound to one entry of a list view. It keeps the entry and its position in that
 * list.
 */
public abstract class AConActionEntry<T> implements IConAction {

	private T m_entry;
	private int m_entryIndex;
	private int m_startingIndex;

	public T getEntry() {
		return m_entry;
	}

	public void setEntry(T a_entry) {
		m_entry = a_entry;
	}

	public void run(IConManager a_conManager) {
		// Do nothing by default
	}

	/**
	 * @return the index of this action's entry in a list.
	 */
	public int getEntryIndex() {
		return m_entryIndex;
	}

	/**
	 * @return the label for this action (such as in a list).
	 */
	public int getEntryIndexLabel() {
		// The shown number is offset by the starting index. For example, index 2 with starting
		// index 1 is labelled 3.
		return m_entryIndex + m_startingIndex;
	}

	/**
	 * Call only internally
	 * @param a_entryIndex
	 * @param a_startingIndex
	 */
	public void setEntryIndex(int a_entryIndex, int a_startingIndex) {
		m_entryIndex = a_entryIndex;
		m_startingIndex = a_startingIndex;
	}

	/**
	 * Single shared instance. Calling setEntry or setEntryIndex on it changes it for every holder.
	 */
	public static final AConActionEntry<?> NO_ACTION = new AConActionEntry<Object>() {
		// nothing to override
	};
}
