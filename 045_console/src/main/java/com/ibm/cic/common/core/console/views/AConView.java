package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;

/**
 * Base of all console views: keeps the parent link and runs {@link #init()} once, the first time
 * the view is initialized.
 */
public abstract class AConView implements IConView {

	private IConView m_parent;
	protected boolean m_initialized = false;

	public void setParent(IConView a_view) {
		m_parent = a_view;
	}

	public IConView getParent() {
		return m_parent;
	}

	public void initialize() {
		if (!m_initialized) {
			m_initialized = true;
			init();
		}
	}

	/**
	 * Builds the view's contents; called once, from the first {@link #initialize()}.
	 */
	public void init() {
		// nothing by default
	}

	/**
	 * @return the manager of the page holding this view, or null if the view is in no page
	 */
	public IConManager conManager() {
		AConPage page = getPage();
		return page != null ? page.conManager() : null;
	}

	/**
	 * @return the nearest page among this view's parents, or null
	 */
	public AConPage getPage() {
		for (IConView v = getParent(); v != null; v = v.getParent()) {
			if (v instanceof AConPage) {
				return (AConPage) v;
			}
		}
		return null;
	}
}
