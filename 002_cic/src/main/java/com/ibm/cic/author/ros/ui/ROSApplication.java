/*
 * Runs the program as an Equinox application. start unpacks the launch arguments and passes them
 * to run. run loads the command line, checks that the app data location is writable, points
 * logging at its logs folder, and then either runs the headless command-line tool or creates and
 * runs the workbench. The display is created lazily by getDisplay, and start disposes it after run
 * returns. reportError always logs the status but opens a dialog only outside the command-line
 * tool.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.author.ros.core.headless.CmdLine;
import com.ibm.cic.author.ros.core.headless.ROSHeadlessApplication;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.logging.ConsoleLog;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.dialogs.WrapDetailUIDErrorDialog;
import com.ibm.cic.common.ui.utils.DisplayKeeper;

import java.io.File;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * ROS Application class.
 */
public class ROSApplication implements IApplication {
	
	/**
	 * Null until getDisplay is first called. start disposes it only if it was created, so the
	 * headless path leaves it null unless something calls getDisplay.
	 */
	private Display m_display;
	private static final Logger log = Logger.getLogger(ROSApplication.class);
	/**
	 * @return the display, created lazily.
	 */
	private Display getDisplay() 
	{
		if (m_display == null) 
		{
			m_display = PlatformUI.createDisplay();
		}
		// The display is registered with DisplayKeeper on every call, not only when it is first
		// created.
		DisplayKeeper.INSTANCE.setDisplay(m_display);
		return m_display;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext
	 * )
	 */
	public Object start(IApplicationContext context) throws Exception 
	{
        // When the context has no argument map, run gets an empty array, so the command-line
        // loader still receives a String array.
        Map args_map = context.getArguments();
        Object return_value;
        if (args_map != null){
		    return_value = run(args_map.get(IApplicationContext.APPLICATION_ARGS));
        }
        else{
            return_value = run(new String[0]);
        }
        // Disposal happens after run returns, whichever path it took. A failure here is logged and
        // does not change the returned exit value.
        if (m_display != null) 
		{
		    try {
		        m_display.dispose();
		    }
		    catch (Throwable t) 
		    {
		        ROSAuthorUI.logException(t, false);
		    }
		}
		PlatformUtils.disableErrorOutput();
		return return_value;
	}
	
    /**
     * Returns 1 when the command line cannot be loaded or the app data location is not writable.
     * Otherwise it returns the headless application's result or an IApplication exit code from the
     * workbench.
     */
    public Object run(Object args_list) throws Exception {


        // The cast requires args_list to be a String array; start passes either the
        // APPLICATION_ARGS entry or an empty array.
        IStatus cmd_status = CmdLine.CL.loadCommandLineData((String[])args_list);
        if (!cmd_status.isOK()){
        	System.err.print(cmd_status.getMessage());
			PlatformUtils.disableErrorOutput();
        	return 1;
        }
        
        // The writability check comes before setLogDirectory, which puts the logs folder under
        // this same location.
        if(!FileUtil.isDirectoryWriteable(PUAppDataUtil.getPUApplicationDataLocation())){
			reportError(Statuses.ERROR.get(Messages.PUAppDataLocationNotWriteable,new Object[]{PUAppDataUtil.getPUApplicationDataLocation()}));
        	return 1;
        }
        
        setLogDirectory();
        
        if(CmdLine.CL.isToolIdPucl())
        {
        	// The command-line tool runs without the workbench and never creates a display here.
        	return new ROSHeadlessApplication().run(null);
        }
        else
        {
		    int returnCode = PlatformUI.createAndRunWorkbench(getDisplay(), new ROSWorkbenchAdvisor());
		    // A restart request from the workbench becomes EXIT_RESTART, and any other return code
		    // ends as EXIT_OK.
		    if (returnCode == PlatformUI.RETURN_RESTART) {
		        return IApplication.EXIT_RESTART;
		    }
		    return IApplication.EXIT_OK;
        }
    }
	
    /**
     * Sets where the logs will go.
     */
    private void setLogDirectory() {
		
		// Null only when no app data location was found. In that case log setup and the version
		// message are both skipped.
		File logLocation = PUAppDataUtil.getPULogsLocation();
		if (logLocation != null) {
			// The console log level is set to Level.MAX while the directory is changed and the
			// user options are logged. The finally block restores the previous level even if
			// either call throws.
			int prevDefaultLevel = LogManager.setDefaultLevel(ConsoleLog.class.getName(), Level.MAX);
			try {
				// A stored log location preference wins over the logs folder, which is used only
				// as the default.
				LogManager.setDirectory(CicPreferenceManager.getInstance().getString(ICicPreferenceConstants.LOG_LOCATION.key(), logLocation.getPath()));
				UserOptions.logNonDefaultUserOptions(true);
			} finally {
				LogManager.setDefaultLevel(ConsoleLog.class.getName(), prevDefaultLevel);
			}
		}else{
			return;
		}
		
		Version runningVersion = ROSAuthorUI.getRunningPUVersion();
		// When no running version is known, "0.0.0" is logged in its place.
		if (runningVersion == null){
			log.info(NLS.bind(Messages.ROSWorkbenchWindowAdvistor_runningPU, "0.0.0")); //$NON-NLS-1$
		}else{
			log.info(NLS.bind(Messages.ROSWorkbenchWindowAdvistor_runningPU, runningVersion.toString()));
		}
	}
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    public void stop() {
        // nothing to do
    }

    /**
     * Always logs the status first. The title is the window title for an INFO status and the error
     * dialog title otherwise. Outside the command-line tool, the dialog uses the active shell of
     * the lazily created display, so this call may create the display.
     */
    protected void reportError(IStatus a_status) {

        ROSAuthorUI.log(a_status, false);
        String title = null;
        if (a_status.matches(IStatus.INFO)) {
            title = Messages.ROSWorkbenchWindowAdvisor_WindowTitle;
        } else {
            title = Messages.AddRepositoryDialog_dlgTitleError;
        }
        if (!CmdLine.CL.isToolIdPucl()) {
        	final Shell shell = getDisplay().getActiveShell();
        	WrapDetailUIDErrorDialog.openError(shell, title, null, a_status);
        }
    }

}
