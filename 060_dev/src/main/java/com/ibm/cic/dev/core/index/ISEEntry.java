/*
 * Content index entry for a shareable entity, holding selector entries split into public and local
 * ones.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorShareableEntity;

public interface ISEEntry extends IContentEntry {

	void addSelector(IDEntry id);

	IDEntry[] getPublicSelectors();
	
	IDEntry[] getLocalSelectors();

	IAuthorShareableEntity getShareableEntity();
	
}
