package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UserFeedback;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationEditor;
import com.ibm.cic.agent.internal.installAdaptors.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Prepares an existing Eclipse install for a new profile by loading its configuration and making
 * sure its launcher ini names a JVM. Each early return before the editor is built reports OK, so a
 * profile without an Eclipse context, location or configuration directory is skipped without
 * error.
 */
public class NewProfileInitializationOperation {
    private final Profile profile;
    private ConfigurationEditor configurationEditor = null;
    private static final Logger log = Logger.getLogger(NewProfileQualificationOperation.class);

    public NewProfileInitializationOperation(Profile profile) {
        this.profile = profile;
    }
    
    public IStatus initializeNewProfile() {
        IStatus status = Status.OK_STATUS;

		// We can only initialize existing Eclipse installs.  Don't initialize the polling agents/IM Eclipse.
        String contextId = profile.getData("eclipseContext");      //$NON-NLS-1$
		if (contextId == null) {
			return status;
		}
		
		// If there's no Eclipse location specified, return
        String eclipseLocation = profile.getEclipseLocation();
        if (eclipseLocation == null) {
            return status;
        }
        
		// If the Eclipse location doesn't exist, return
		File existingEclipseLocation = new File(eclipseLocation);
		if (!existingEclipseLocation.isDirectory())
			return status;
		
		// If there's no configuration directory, return
        File configurationLocation = new File(eclipseLocation, "configuration"); //$NON-NLS-1$
		if (!configurationLocation.isDirectory())
			return status;
		try
		{
			// The editor is built only after both the install and its configuration directory are
			// known to be directories; a failure here is logged and its own status is returned
			// unchanged.
			this.configurationEditor = new ConfigurationEditor(configurationLocation, PlatformUtils.getLauncherLocation(existingEclipseLocation), null);
		}
		catch (CoreException ce)
		{
		    log.error(ce);
		    return ce.getStatus();
		}
		
        if (configurationEditor != null) {
        	// Make sure we have a path for the jvm
        	IStatus locStatus = checkVmLocation();
			if (!locStatus.isOK())
				return locStatus;
			
			int initializeStatus = this.configurationEditor.doInitialize();
            // Any nonzero result from doInitialize is treated as failure; the status carries ERROR
            // severity but OK as its code.
            if (initializeStatus != 0) {
                status = new Status(IStatus.ERROR, "com.ibm.cic.agent.core.eclipseInstallAdaptor", Status.OK, //$NON-NLS-1$
                		NLS.bind(Messages.EclipseQualificationOperation_eclipseCouldNotbeInitialized, configurationEditor.getInstallLocation()), 
                        null);
            }
        }
        return status;
    }
    
    /**
     * Verify the Eclipse install has a valid location for the jvm.
     * If not, try to fix it by taking a guess as to what the user wants.
     * @return IStatus an error if the user doesn't want a guess or is 
     *   not able to fix the ini
     */
    private IStatus checkVmLocation()
    {
    	String javaHome = profile.getData("existing.jre.for.eclipse.ide.java.home"); //$NON-NLS-1$
		
    	// If the eclipse launcher ini isn't malformed and containing the jvm, or points to the java_home dir that's in eclipse, continue
    	if (this.configurationEditor.getVMLocation() != null || isJreSubDir(javaHome))
    		return Status.OK_STATUS;
    	
    	String iniFileName = this.configurationEditor.getLauncherName() + ".ini"; //$NON-NLS-1$
    	// Built up front so every path that does not repair the ini returns this error.
    	IStatus locStatus = Statuses.ERROR.get(Messages.NewProfileInitializationOperation_missingVmArgument, new Object[]{this.configurationEditor.getInstallLocation(), iniFileName});

		if (javaHome != null)
		{
			File binDir = new File(javaHome, "bin"); //$NON-NLS-1$
			CicMultiStatus continueStatus = Statuses.INFO.getMultiStatus(Messages.NewProfileInitializationOperation_addMissingVmArgument , new Object[]{this.configurationEditor.getInstallLocation(), iniFileName, binDir.getPath()});
			CicMultiStatus childStatus = Statuses.INFO.getMultiStatus(Messages.NewProfileInitializationOperation_addMissingVmArgumentDetails, new Object[]{iniFileName});
			continueStatus.add(childStatus);
			// The child entries show the two ini lines to be added: "-vm" followed on its own line
			// by the bin path.
			childStatus.add(Statuses.INFO.get("-vm", new Object[0])); //$NON-NLS-1$
			childStatus.add(Statuses.INFO.get(binDir.getPath(), new Object[0]));						
			boolean okToContinue = UserFeedback.isOkToContinue(continueStatus, true, false);
			if (okToContinue)
			{
				try
				{
					this.configurationEditor.setVMLocation(binDir.getPath());
					this.configurationEditor.saveExeIni();
					locStatus = Status.OK_STATUS;
				}
				catch (CoreException e)
				{
					// A failed save is only logged; locStatus stays the missing-argument error.
					log.status(e.getStatus());
				}
			}
		}
    	return locStatus;
    }
    
	/**
	 * True only when java.home resolves to the same file as <install>/jre; null gives false.
	 */
	private boolean isJreSubDir(String javaHome) {
		if (javaHome == null)
			return false;
		File eclipseDir = this.configurationEditor.getInstallLocation();
		File jreSubDir = new File(eclipseDir, "jre");
		File javaHomeDir = new File(javaHome);
		return FileUtil.filesAreSame(jreSubDir, javaHomeDir);
		
	}
}
