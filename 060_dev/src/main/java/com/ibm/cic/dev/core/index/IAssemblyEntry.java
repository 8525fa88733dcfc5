/*
 * Index entry for shareable content that also exposes its assembly model.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorAssembly;

public interface IAssemblyEntry extends ISEEntry {

	IAuthorAssembly getAssembly();
	
}
