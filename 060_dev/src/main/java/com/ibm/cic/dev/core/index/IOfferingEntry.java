/*
 * Content index entry for an offering, giving its offering model and a versioned reference to its
 * assembly.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorOffering;

public interface IOfferingEntry extends IContentEntry {

	IIDVersionRefTo getAssembly();

	IAuthorOffering getOffering();
	
}
