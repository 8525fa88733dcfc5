/*
 * Composite view: it owns an ordered list of child views and sets itself as each child's parent on
 * add. It forwards rendering, initialization, input matching and key lookup to the children in
 * insertion order. For input and key lookup the first child giving a non-null answer wins, so
 * earlier children shadow later ones.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.utils.OutputFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * View that groups other views and delegates to them.
 */

public class ConViewGroup extends AConView {

	private final List<IConView> m_views = new ArrayList<IConView>();
	private int m_indent = 0;

	public ConViewGroup() {
		super();
	}

	public ConViewGroup(int indent) {
		super();
		m_indent = indent;
	}

	public void addView(IConView v) {
		m_views.add(v);
		v.setParent(this);
	}

	public void removeView(IConView v) {
		m_views.remove(v);
		v.setParent(null);
	}

	@Override
	public void present(OutputFormatter a_output) {
		// Each indent level adds one tab around all children and is undone afterwards, so sibling
		// views keep their own indentation.
		for (int i = 0; i < m_indent; ++i)
			a_output.incTab();
		for (IConView v : m_views)
			v.present(a_output);
		for (int i = 0; i < m_indent; ++i)
			a_output.decTab();
	}

	@Override
	public void initialize() {
		super.initialize();
		for (IConView v : m_views)
			v.initialize();

	}

	public void clear() {
		// Unlike removeView, this leaves the dropped children's parent reference set.
		m_views.clear();
	}

	@Override
	public IConAction getAction(IConIO a_input) {
		IConAction return_value = null;
		for (IConView v : m_views) {
			return_value = v.getAction(a_input);
			if (return_value != null)
				break;
		}
		return return_value;
	}

	public int size() {
		return m_views.size();
	}

	public IConView get(int index) {
		return m_views.get(index);
	}

	@Override
	public String findKey(IConLineMatcher a_matcher) {
		for (IConView v : m_views) {
			String key = v.findKey(a_matcher);
			if (key != null) {
				return key;
			}
		}
		return null;
	}

}
