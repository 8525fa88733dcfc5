/*
 * One row of a console list: its display name, the input keys that select it, the action run when
 * it is chosen, a selection flag and an arbitrary context object supplied by the caller.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.internal.utils.CicConstants;

public class ConViewListEntry {

	private String m_name;
	private String[] m_keys;
	/**
	 * Fixed at construction; only the name, keys, context and selection can change later.
	 */
	private final AConActionEntry m_action;
	private Object m_context;
	private boolean m_selected;

	ConViewListEntry(String a_name, String[] a_keys, AConActionEntry a_action, boolean a_selected) {
		m_name = a_name;
		m_keys = a_keys;
		m_action = a_action;
		m_selected = a_selected;
	}

	ConViewListEntry(String a_name, String[] a_keys, AConActionEntry a_action) {
		this(a_name, a_keys, a_action, false);
	}

	ConViewListEntry(String a_name, AConActionEntry a_action) {
		// Starts with no keys, so list input matching can never select it.
		this(a_name, CicConstants.EMPTY_STR_ARRAY, a_action);
	}

	public String getName() {
		return m_name;
	}

	public void setName(String a_name) {
		m_name = a_name;
	}

	String[] getKeys() {
		return m_keys;
	}

	void setKeys(String[] a_keys) {
		m_keys = a_keys;
	}

	AConActionEntry getAction() {
		return m_action;
	}

	public Object getContext() {
		return m_context;
	}

	public void setContext(Object context) {
		this.m_context = context;
	}

	public boolean isSelected() {
		return m_selected;
	}

	public void setSelected(boolean a_selected) {
		m_selected = a_selected;
	}

	@Override
	public String toString() {
		// Example: name "Install" with keys {"1"} yields "Install,1".
		return getName() + "," + (m_keys.length > 0 ? m_keys[0] : "no keys");
	}
}
