/*
 * Sets up the main window and ties the application's lifetime to a lock. Before opening, it fixes
 * the window's size and chrome. After opening, it must acquire the lock before it sets the HTTP
 * user agent and initialises the application controller; if the lock is refused, it logs the
 * status and throws, so startup stops. When the shell is asked to close, each wizard view that has
 * been created is asked to close and can veto. After the window closes, it releases the lock once.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.author.ros.core.PULock;
import com.ibm.cic.author.ros.core.RosCore;
import com.ibm.cic.common.downloads.HttpUserAgent;
import com.ibm.cic.ros.ui.model.AppController;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ROSWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

    /**
     * Acquired in postWindowOpen and released in postWindowClose, which then sets it to null so a
     * second close does not release it again.
     */
    PULock puLock = new PULock();

    public ROSWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
	super(configurer);
    }

    @Override
    public ActionBarAdvisor createActionBarAdvisor(
	    IActionBarConfigurer configurer) {
	return new ROSActionBarAdvisor(configurer);
    }

    @Override
    public void preWindowOpen() {
	IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
	configurer.setInitialSize(new Point(1024, 768));
	configurer.setShowCoolBar(false);
	configurer.setShowStatusLine(true);
	configurer.setShowProgressIndicator(true);
	configurer.setShowFastViewBars(false);
	configurer.setTitle(Messages.ROSWorkbenchWindowAdvisor_WindowTitle);
    }

    public boolean preWindowShellClose() {
	IWorkbenchWindow window = getWindowConfigurer().getWindow();
	IViewReference[] viewRefs = window.getActivePage().getViewReferences();

    	boolean okToClose = true;
	// Uses &= rather than stopping at the first refusal, so every wizard view is still asked to
	// close even after one has refused.
	for (IViewReference viewRef : viewRefs) {
	    // Passing false returns null for views that were never created instead of creating them,
	    // so only live parts are asked to close.
	    IWorkbenchPart part = viewRef.getPart(false);

	    if (part != null) {
		if (findStringInArray(viewRef.getId(),
			IROSAuthorUIConstants.wizardViewIds))
		    okToClose &= closeView(part);
	    }
	}

	return okToClose;
    }

    private boolean closeView(IWorkbenchPart part) {
	boolean ret = false;
	// The cast assumes every id listed in wizardViewIds belongs to a view of this type.
	ret = ((com.ibm.cic.common.ui.internal.views.AbstractCicWizardView) part)
		.close();
	return ret;

    }

    public void postWindowRestore() {
    }

    @Override
    public void postWindowOpen() {
	super.postWindowOpen();

	IStatus lockStatus = puLock.acquireLock();
	if (lockStatus.isOK()) {
	    // Concatenating with "" turns a null version into the text "null", which the next check
	    // swaps for "1.0.0".
	    String puVersion = ""+RosCore.getRunningPUVersion();
	    if (puVersion.equals("null")) {
		puVersion = "1.0.0"; //$NON-NLS-1$
	    }
	    // Builds the fixed prefix, a slash and the version, then the OS name, OS version and
	    // architecture in parentheses, separated by semicolons.
	    String userAgent = com.ibm.cic.common.core.utils.NLS
		    .bind("IBM-Packaging-Utility/{0} ({1}; {2}; {3})", new Object[] { //$NON-NLS-1$
			    puVersion, System.getProperty("os.name"), //$NON-NLS-1$
			    System.getProperty("os.version"), //$NON-NLS-1$
			    System.getProperty("os.arch")}); //$NON-NLS-1$

	    HttpUserAgent.INSTANCE.setUserAgent(userAgent);

	    AppController.getInstance().init(
		    getWindowConfigurer().getWindow());
	    return;
	}
	ROSAuthorUI.log(lockStatus, true);
	throw new RuntimeException(lockStatus.getMessage());

    }

    @Override
    public void postWindowClose() {
	if (puLock != null) {
	    // Core cleanup runs while the lock is still held, and the lock is released only after it
	    // finishes.
	    RosCore.cleanUp();
	    puLock.releaseLock();
	    puLock = null;
	}

	super.postWindowClose();
    }

    /**
     * This method finds the object in the array passed into the mehtod
     * 
     * @param string
     *            - the string that find
     * @param array
     *            - the array to look in
     * @return return true if this string is in the array, or false if its not
     */
    private boolean findStringInArray(String string, String[] array) {
	// Linear scan that stops at the first equal entry; an empty array gives false.
	boolean ret = false;
	for (String s : array) {
	    if (s.equals(string)) {
		ret = true;
		break;
	    }
	}
	return ret;
    }

}
