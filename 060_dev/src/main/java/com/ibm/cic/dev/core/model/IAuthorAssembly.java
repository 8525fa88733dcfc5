/*
 * Declares an assembly in the authoring model: its IAssembly, included shareable entities and SU
 * fragments, and adding a fragment inclusion.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.IAssembly;

public interface IAuthorAssembly extends IAuthorShareableEntity {

	IAssembly getAssembly();

	IAuthorIncludedShareableEntity[] getISEs();

	IAuthorIncludedSuFragment[] getIncludedSuFragments();

	IAuthorIncludedSuFragment addIncludedSuFragment(IAuthorSUFragment fragment);

	void setSECount(int size);
}
