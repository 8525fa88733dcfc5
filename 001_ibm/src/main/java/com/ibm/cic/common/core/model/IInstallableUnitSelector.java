/*
 * A content selector that can nest other installable unit selectors as internal selections.
 */
package com.ibm.cic.common.core.model;

public interface IInstallableUnitSelector extends IContentSelector {

	void addInternalSelection(IInstallableUnitSelector iuSel);

}
