/*
 * Renders a header followed by keyed entries, either one per line or comma-separated on a single
 * line, and maps typed input back to the matching entry's action. Rendering is built from
 * protected hooks for the key, selection mark, name, header and tail, which subclasses override to
 * change one column without redoing the layout. Entries keep insertion order, and that position is
 * the index reported to the chosen action.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.List;

public class ConViewList extends AConView {

	/**
	 * Subclasses add to this list directly, which lets them apply their own key numbering.
	 */
	protected List<ConViewListEntry> m_entryList = new ArrayList<ConViewListEntry>();

	boolean m_verticalLayout;
	private String m_header;
	private boolean m_newLineAfterList = true;
	private boolean m_hideHeaderIfListEmpty = false;
	private int m_indent = 0;
	/**
	 * When true, each entry shows an [X] or [ ] mark between its key and its name.
	 */
	protected boolean m_selectable = false;

	public ConViewList(String a_header, boolean a_verticalLayout) {
		this(a_header, a_verticalLayout, 0);
	}

	public ConViewList(String a_header, boolean a_verticalLayout, int indent) {
		setHeader(a_header);
		m_verticalLayout = a_verticalLayout;
		m_indent = indent;
	}

	public ConViewList(String a_header, boolean a_verticalLayout, boolean a_selectable, int indent) {
		this(a_header, a_verticalLayout, indent);
		m_selectable = a_selectable;
	}

	public ConViewList() {
		this(null, true);
	}

	public ConViewList(String a_header) {
		this(a_header, true);
	}

	public void setNewLineAfterList(boolean newLineAfterList) {
		m_newLineAfterList = newLineAfterList;
	}

	public boolean isNewLineAfterList() {
		return m_newLineAfterList;
	}

	public void setHeader(String a_header) {
		m_header = a_header;
	}

	public ConViewListEntry addEntry(String a_name, String[] a_keys, AConActionEntry a_action) {
		ConViewListEntry newEntry = new ConViewListEntry(a_name, a_keys, a_action);
		m_entryList.add(newEntry);
		return newEntry;
	}

	public ConViewListEntry addEntry(String a_name, String a_key, AConActionEntry a_action) {
		return addEntry(a_name, new String[] { a_key }, a_action);
	}

	public ConViewListEntry addEntry(String a_name) {
		return addEntry(a_name, ConCommonCommandKeys.keys_NoKeys, null);
	}

	@Override
	public AConActionEntry getAction(IConIO a_input) {
		String input = a_input.getString();
		// Advances for every entry, matching or not, so it always equals the current entry's list
		// position.
		int index = 0;
		for (ConViewListEntry e : m_entryList) {
			for (String key : e.getKeys()) {
				// An empty key matches any input and returns that entry's action without recording
				// the entry or its index on it.
				if (key.equalsIgnoreCase("")) {
					return e.getAction();
				} else if (input.equalsIgnoreCase(key)) {
					AConActionEntry action = e.getAction();
					if (action != null) {
						action.setEntry(e);
						action.setEntryIndex(index, 0);
					}
					return action;
				}
			}
			++index;
		}
		return null;
	}

	@Override
	public void present(OutputFormatter a_output) {
		// With the hide flag set, an empty list prints nothing at all, not even the header or the
		// trailing newline.
		if (m_entryList.isEmpty() && m_hideHeaderIfListEmpty) {
			return;
		}
		for (int indent = m_indent; indent > 0; --indent) {
			a_output.incTab();
		}
		presentHeader(a_output);
		a_output.incTab();
		int i = 0;
		for (ConViewListEntry e : m_entryList) {
			if (m_verticalLayout) {
				a_output.appendT(presentKey(e, i));
				a_output.appendNT(presentSelected(e, i));
				a_output.appendNTnl(presentName(e, i));
			} else {
				// In horizontal layout, three entries print on one line as key name, key name, key
				// name.
				if (i > 0)
					a_output.appendNT(", ");
				a_output.appendT(presentKey(e, i));
				a_output.appendNT(presentSelected(e, i));
				a_output.appendNT(presentName(e, i));
			}
			++i;
		}
		a_output.decTab();
		presentTail(a_output);

		for (int indent = m_indent; indent > 0; --indent) {
			a_output.decTab();
		}
	}

	protected String presentKey(ConViewListEntry e, int a_index) {
		String[] keys = e.getKeys();
		// Six spaces equal the width of a formatted key, so keyless entries stay aligned; key "12"
		// becomes "  12. ".
		if (keys.length == 0)
			return "      ";
		return String.format("%4s. ", e.getKeys()[0]);
	}

	protected String presentSelected(ConViewListEntry e, int a_index) {
		String return_value = "";
		if (m_selectable) {
			return_value += "[" + (e.isSelected() ? "X" : " ") + "] ";
		}
		return return_value;
	}

	protected String presentName(ConViewListEntry e, int a_index) {
		return e.getName();
	}

	protected void presentHeader(OutputFormatter a_output) {
		if (m_header != null)
			a_output.appendTnl(m_header);
	}

	protected void presentTail(OutputFormatter a_output) {
		if (m_newLineAfterList)
			a_output.nl();
	}

	public void clearList() {
		m_entryList.clear();
	}

	@Override
	public String findKey(IConLineMatcher a_matcher) {
		for (ConViewListEntry e : m_entryList) {
			// Only a matcher result of exactly 1 counts; the first such entry's first key is
			// returned, or null if it has no keys.
			if (a_matcher.matches(e.getName()) == 1) {
				String[] keys = e.getKeys();
				return keys.length > 0 ? e.getKeys()[0] : null;
			}
		}
		return null;
	}

	public void setHideHeaderIfListEmpty(boolean hideIfEmpty) {
		m_hideHeaderIfListEmpty = hideIfEmpty;
	}
}
