package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnitSelector;

/**
 * Content selector of a shareable unit; it can name other installable unit selectors as internal
 * selections.
 */
public class InstallableUnitSelector extends ContentSelector implements IInstallableUnitSelector {

	public InstallableUnitSelector(IIdentity id) {
		super(id);
	}

	public void addInternalSelection(IInstallableUnitSelector iuSel) {
		getInternalSelections().add(iuSel);
	}
}
