/*
 * Single-choice list: the subclass stores the chosen index and reports it back, and rendering
 * marks only the entry at that index.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConIO;

public abstract class AConViewRadioList extends ConViewList {

	public AConViewRadioList() {
		m_selectable = true;
	}

	public AConViewRadioList(String a_header, boolean layout) {
		super(a_header, layout);
		m_selectable = true;
	}

	protected abstract void onSelectedIndex(int selectedIndex);

	protected abstract int getSelectedIndex();

	@Override
	public AConActionEntry getAction(IConIO a_input) {
		AConActionEntry action = super.getAction(a_input);
		// The matched entry's index goes to the subclass, so the next render moves the mark there.
		if (action != null)
			onSelectedIndex(action.getEntryIndex());
		return action;
	}

	@Override
	protected String presentSelected(ConViewListEntry e, int a_index) {
		// Each entry's flag is rewritten on every render, which overwrites marks left from earlier
		// choices.
		e.setSelected(a_index == getSelectedIndex());
		return super.presentSelected(e, a_index);
	}

}
