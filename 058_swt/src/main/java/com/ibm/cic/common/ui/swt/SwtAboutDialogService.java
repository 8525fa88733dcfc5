/*
 * Opens the About dialog in SWT, filling it from the settings held by the inherited service.
 */
package com.ibm.cic.common.ui.swt;

import com.ibm.cic.common.ui.services.AboutDialogService;
import com.ibm.cic.common.ui.swt.dialogs.SwtCicAboutDialog;

import org.eclipse.swt.widgets.Shell;

public class SwtAboutDialogService extends AboutDialogService {

	public SwtAboutDialogService(Shell shell) {
		super(shell);
	}

	public void run() {
		// Each value is read from the base service when run is called, not when the service is
		// built.
		SwtCicAboutDialog dlg = new SwtCicAboutDialog(getShell(), getInternalVersion(), getExternalVersion(), getFullProductName(), getArchitecture(), isShowFeatures());
		dlg.open();
	}

}
