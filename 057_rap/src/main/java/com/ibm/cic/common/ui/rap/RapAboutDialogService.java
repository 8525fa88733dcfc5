/*
 * Shows the about dialog in the RAP UI by handing the version, product name, architecture and
 * feature flag held by the base service to a RapCicAboutDialog.
 */
package com.ibm.cic.common.ui.rap;

import com.ibm.cic.common.ui.rap.dialogs.RapCicAboutDialog;
import com.ibm.cic.common.ui.services.AboutDialogService;

import org.eclipse.swt.widgets.Shell;

public class RapAboutDialogService extends AboutDialogService {

	public RapAboutDialogService(Shell shell) {
		super(shell);
		
	}

	@Override
	public void run() {
		RapCicAboutDialog dlg = new RapCicAboutDialog(getShell(), 
                 getInternalVersion(), 
                 getExternalVersion(), 
                 getFullProductName(), 
                 getArchitecture(), 
                 isShowFeatures());
		
		// The dialog's return code is not used.
		dlg.open();
	}

}
