/*
 * Shows the component map section of the license policy in a ComponentMapViewer table on the base
 * page's container, and names that section as the one whose entries replace the re-read file's
 * section on OK.
 */
package com.ibm.cic.licensing.policy.ui.preferences;

import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.AbstractData;
import com.ibm.cic.licensing.common.policy.ui.viewers.ComponentMapViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComponentMapPreferencePage extends LicensingPreferencePage {
	protected Control createContents(Composite parent) {
		Composite outerContainer = (Composite) super.createContents(parent);
		
		tableViewer = new ComponentMapViewer(outerContainer);
		tableViewer.setInput(data.getComponentMapData());
	
		return outerContainer;
		
	}

	protected AbstractData getSubData(LicensePolicyData refData) {
		return refData.getComponentMapData();
	}

}
