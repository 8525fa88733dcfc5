/*
 * A vertical list whose entries get consecutive numeric keys counting up from a starting number,
 * with optional selection marks. Helpers report whether no entries or all entries are selected.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConIO;

public class ConViewListNumbered extends ConViewList {

	private final int m_startingIndex;

	/**
	 * Counts entries numbered since creation or the last clearList; the next key is the start plus
	 * this count.
	 */
	private int m_current = 0;

	public ConViewListNumbered(String a_header, boolean a_selectable, int a_startingIndex) {
		this(a_header, a_selectable, a_startingIndex, 0);
	}

	public ConViewListNumbered(String a_header) {
		this(a_header, false, 1);
	}

	public ConViewListNumbered(String a_header, boolean a_selectable, int a_startingIndex, int a_indent) {
		super(a_header, true, a_indent);
		m_selectable = a_selectable;
		m_startingIndex = a_startingIndex;
	}

	public ConViewListEntry addEntry(String a_name, AConActionEntry a_action, boolean a_selected) {
		// With start 1, the first three entries get keys 1, 2 and 3.
		ConViewListEntry newEntry = new ConViewListEntry(a_name, new String[] { Integer.toString(m_startingIndex + m_current++) }, a_action);
		newEntry.setSelected(a_selected);
		m_entryList.add(newEntry);
		return newEntry;
	}

	public ConViewListEntry addEntry(String a_name, AConActionEntry a_action) {
		return addEntry(a_name, a_action, false);
	}

	public boolean areNoneSet() {
		for (ConViewListEntry e : m_entryList) {
			if (e.isSelected()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty list counts both as all set and as none set.
	 */
	public boolean areAllSet() {
		for (ConViewListEntry e : m_entryList) {
			if (!e.isSelected()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void clearList() {
		// Reset first, so numbering restarts at the starting index when the list is rebuilt.
		m_current = 0;
		super.clearList();
	}

	@Override
	public AConActionEntry getAction(IConIO a_input) {
		String input = a_input.getString();
		int index = 0;
		for (ConViewListEntry e : m_entryList) {
			for (String key : e.getKeys()) {
				// Unlike the base list there is no empty-key catch-all: only an exact
				// case-insensitive key match selects an entry, and the starting index is passed
				// along with the position.
				if (input.equalsIgnoreCase(key)) {
					AConActionEntry action = e.getAction();
					if (action != null) {
						action.setEntry(e);
						action.setEntryIndex(index, m_startingIndex);
					}
					return action;
				}
			}
			++index;
		}
		return null;
	}
}
