/*
 * A content selector that can nest other shareable entity selectors as internal selections.
 */
package com.ibm.cic.common.core.model;

public interface IShareableEntitySelector extends IContentSelector {

	void addInternalSelection(IShareableEntitySelector iuSel);

}
