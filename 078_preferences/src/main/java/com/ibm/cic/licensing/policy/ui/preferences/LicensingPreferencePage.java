/*
 * Base for preference pages that each edit one section of the license policy file. init parses the
 * file into data, and subclasses build a viewer over their section inside the grid container from
 * createContents, so init must run first. performOk parses the file again, replaces that section's
 * children with the edited ones and writes the result back.
 */
package com.ibm.cic.licensing.policy.ui.preferences;

import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.AbstractData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataParser;
import com.ibm.cic.licensing.common.util.LicensePolicyDataWriter;
import com.ibm.cic.licensing.common.util.PolicyManager;
import com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class LicensingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	protected LicensePolicyData data;
	protected EditableTableViewer tableViewer;
	
	public LicensingPreferencePage() {
		// Removes the Restore Defaults and Apply buttons, so edits reach the file only through
		// performOk.
		noDefaultAndApplyButton();
	}
	public void init(IWorkbench workbench) {
		data = getLicensePolicyData();
	}

	protected Control createContents(Composite parent) {
		Font font = parent.getFont();
		Composite outerContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL);
		outerContainer.setLayout(layout);
		outerContainer.setLayoutData(gridData);
		outerContainer.setFont(font);

		return outerContainer;
	}

	public boolean performOk() {
		try {
			File target = new File(PolicyManager.getLicensePolicyFilePath());
			// Creates missing parent directories so the writer can create the policy file on a
			// first save.
			target.getParentFile().mkdirs();
			// Parsing again, not writing data directly, keeps every other section as the file now
			// holds it.
			LicensePolicyData latestData = getLicensePolicyData();
			updateLatestData(latestData);		
			LicensePolicyDataWriter.write(target, latestData);
		} catch (IOException e) {
			MessageDialog.openError(getShell(), Messages.preferencesTitle,
					NLS.bind(Messages.writeError, e.toString()));
			// Returning false keeps the preference dialog open after the error message.
			return false;
		}
		
		return super.performOk();
	}

	protected abstract AbstractData getSubData(LicensePolicyData refData);
	
	protected void updateLatestData(LicensePolicyData latestData) {
		AbstractData subData = getSubData(data);
		AbstractData latestsSubData = getSubData(latestData);
		AbstractData[] children = subData.getChildren();
		// Clearing first makes the edited entries replace the file's: two edited rows and three
		// read from disk leave two, not five.
		latestsSubData.removeAllChildren();
		for (int i = 0; i < children.length; i++) {
			latestsSubData.addChild(children[i]);
		}
	}
	
	private LicensePolicyData getLicensePolicyData() {
		LicensePolicyDataParser parser = new LicensePolicyDataParser();
		parser.parse(PolicyManager.getLicensePolicyFilePath());
		return parser.getLicensePolicyData();
	}
}
