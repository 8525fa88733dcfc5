/*
 * Index entry for a shareable entity, built on the selector-owning entry, that returns its stored
 * content as that entity.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.ISEEntry;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;

public class SEIndexEntry extends SelectorOwningIndexEntry implements ISEEntry {

	SEIndexEntry(IAuthorShareableEntity se, IXMLTextModelItem item) {
		super(se, item);
	}


	public IAuthorShareableEntity getShareableEntity() {
		return (IAuthorShareableEntity) getContent();
	}

}
