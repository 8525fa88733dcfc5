package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.internal.XMLMappedAuthorItem;

/**
 * The index of a shareable entity (assembly or unit): its entry holds one entry per declared
 * selector.
 */
public abstract class BaseSEIndex extends AuthorContentIndex {

	/**
	 * Adds an entry of type selector to the entry for each selector of the entity; private
	 * selectors carry the property "private".
	 */
	protected void indexIdAndSelectors(IAuthorShareableEntity se, SEIndexEntry entry) {
		IAuthorSelector[] sels = se.getSelectors();
		for (int i = 0; i < sels.length; i++) {
			NamedEntry selEntry = new NamedEntry(((XMLMappedAuthorItem) sels[i]).getXMLTextModelItem());
			selEntry.fId = sels[i].getId();
			selEntry.fType = IIndexTypes.SELECTOR;
			if (sels[i].isPrivate()) {
				selEntry.addProperty("private", Boolean.TRUE); //$NON-NLS-1$
			}
			entry.addSelector(selEntry);
		}
	}
}
