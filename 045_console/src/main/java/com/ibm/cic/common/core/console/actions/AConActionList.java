package com.ibm.cic.common.core.console.actions;

import com.ibm.cic.common.core.console.views.ConViewListEntry;

/**
 * Action of an entry of a list view; the chosen entry is its context.
 */
public abstract class AConActionList extends AConActionEntry<ConViewListEntry> {

	/**
	 * @return the list entry that selected this action
	 */
	public ConViewListEntry getContextEntry() {
		return getEntry();
	}
}
