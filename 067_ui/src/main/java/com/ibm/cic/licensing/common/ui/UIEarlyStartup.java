package com.ibm.cic.licensing.common.ui;

import com.ibm.cic.licensing.common.MessengerFactory;
import com.ibm.cic.licensing.common.util.LicUserUtils;
import com.ibm.cic.licensing.common.util.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Runs at workbench startup to validate licensing configuration before licence checks begin.
 */
public class UIEarlyStartup implements IStartup {

	public UIEarlyStartup() {
		
	}

	@Override
	public void earlyStartup() {
		// this is the algorithm :

		// check if the product is P2-based
		// if yes, check that the P2 license location is valid
		//    if no, display an error dialog and exit the workbench
		// then queue the UI activity tracker and the license check

		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				
                // check if it's a P2 installed product
                if (LicUserUtils.P2_INSTALL) {

                    Logger.trace("P2 based install. Validate P2_DATA_LOCATION_KEY location"); //$NON-NLS-1$
                    String errorMessage = null;
                    // Codes 1, 2 and 3 map to missing property, missing directory and no access;
                    // any other value counts as valid.
                    switch (LicUserUtils.isP2LicenseLocationValid()) {
                    case 1:
                        errorMessage = NLS.bind(Messages.P2LicConfigPropNotFoundMessage,
                                new String[] { "com.ibm.cic.licensing.p2.home.dir" }); //$NON-NLS-1$
                        break;
                    case 2:
                        errorMessage = NLS.bind(Messages.P2LicConfigDirDontExistMessage,
                                new String[] { "com.ibm.cic.licensing.p2.home.dir" }); //$NON-NLS-1$
                        break;
                    case 3:
                        errorMessage = NLS.bind(Messages.P2LicConfigDirNoAccessMessage,
                                new String[] { "com.ibm.cic.licensing.p2.home.dir" }); //$NON-NLS-1$
                        break;
                    default:
                        break;
                    }
                    if (errorMessage != null) {
                        // something wrong with the Update setting lookup
                        MessengerFactory.getMessenger().displayErrorWithDetailsAndExit(Messages.EarlyLicenseCheck_LicenseConfigErrorTitle, errorMessage);
                        // Neither tracking nor licence checks are queued once the configuration
                        // error path is taken.
                        return;
                    }
                } else {
                    Logger.trace("Non-P2 based installation."); //$NON-NLS-1$
                }

                queueUIActivityTracker();
                Activator.getDefault().queueLicenseCheck();
			}
			
		});
		
	}

	/**
	 * queue UI tracker thread to collect UI activities.
	 */
    private void queueUIActivityTracker() 
    {
        if (!PlatformUI.isWorkbenchRunning())
            return;
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {
            public void run() {
                startTrackingUIActivity();
            }
        });
    }

    /**
     * track UI activity
     */
    private void startTrackingUIActivity()
    {
    	if (Logger.isTracing(Logger.DEBUG_METHODS)) {
    		Logger.trace("UiActivityTracker - startTrackingUIActivity entered");
    		// The exception is made only so its stack trace shows who called this method.
    		Logger.trace("callstack", new RuntimeException()); //$NON-NLS-1$
    	}
		LicUserUtils.setRunningHeadless(false);
		UiActivityTracker.startTrackingUIActivity();
    }

}
