/*
 * Shows the Flex section of the license policy in a FlexViewer table and writes it back on OK,
 * copying the section's enabled flag as well as the child entries the base page copies.
 */
package com.ibm.cic.licensing.policy.ui.preferences;

import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.AbstractData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.FlexData;
import com.ibm.cic.licensing.common.policy.ui.viewers.FlexViewer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class FlexPreferencePage extends LicensingPreferencePage {
	protected Control createContents(Composite parent) {
		Composite outerContainer = (Composite) super.createContents(parent);

		tableViewer = new FlexViewer(outerContainer);
		tableViewer.setInput(data.getFlexData());

		return outerContainer;

	}

	protected AbstractData getSubData(LicensePolicyData refData) {
		return refData.getFlexData();
	}

	protected void updateLatestData(LicensePolicyData latestData) {
		super.updateLatestData(latestData);
		FlexData subData = data.getFlexData();
		FlexData latestsSubData = latestData.getFlexData();
		// Without this, the saved file would keep the enabled state read from disk instead of the
		// one held in the edited data.
		latestsSubData.setEnabled(subData.isEnabled());
	}
}
