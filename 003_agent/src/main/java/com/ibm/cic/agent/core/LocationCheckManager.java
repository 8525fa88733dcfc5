/*
 * Loads location checks registered as extensions and runs them against profiles, gathering their
 * results into one multi-status. initializeAndPerform binds checks from "locationChecks" elements
 * to each profile whose jobs match the element's contributor, then calls perform once per job.
 * perform loads the reserved checks on first use, runs the bound checks only for install jobs,
 * then runs every reserved check, stopping at the first error or cancel. Results pass through
 * formatStatus so a failure without a message gets one. The single shared instance keeps both
 * lists until resetLocationCheckList clears them.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.AgentJob.AgentJobType;
import com.ibm.cic.agent.core.api.ILocationCheck;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.extensions.ExtensionManager;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The LocationCheckManager is responsible for loading location checks and running them against profiles
 */
public final class LocationCheckManager {
	
	public static final String PLUGIN_ID = Agent.getBundleId();
	
	private static final String TAG_LOC_CHECKS =  "locationChecks"; //$NON-NLS-1$
	private static final String TAG_RESERVED_LOC_CHECKS =  "reservedLocationChecks"; //$NON-NLS-1$
	private static final String TAG_RESERVED_LOC_CHECK = "reservedLocationCheck"; //$NON-NLS-1$
	private static final String TAG_CLASS_ATTR = "class"; //$NON-NLS-1$

	/**
	 * Stays null until initializeLocationChecks runs; while it is null, perform skips bound checks
	 * and counts no work for them.
	 */
	private List<LocationCheckBinding> locationCheckList = null;
	/**
	 * Null means the reserved checks have not been loaded yet; perform builds this list on first
	 * use and keeps it until the next reset.
	 */
	private List<ILocationCheck> reservedLocationCheckList = null;
	
	private static final LocationCheckManager instance = new LocationCheckManager();
	
	public static LocationCheckManager getInstance() {
		return instance;
	}
	
	/**
	 * Reset all the location checks created so far.  For instance, if the user 
	 * has removed products from the installation, resetting will make sure all the
	 * relevant reserved checks are removed.  
	 */
	public void resetLocationCheckList() {
		reservedLocationCheckList = null;
		locationCheckList = null;
	}

	private static class LocationCheckBinding {
		private Profile profile;
		private ILocationCheck check;
		
		public LocationCheckBinding(Profile profile, ILocationCheck iLocationCheck){
			this.profile = profile;
			this.check = iLocationCheck;
		}
		
		/**
		 * Matches by install location text, not by profile identity, so a check bound to one
		 * profile also runs for any other profile with the same install location.
		 */
		public boolean runCheckApply(Profile currentProfile) {
			return profile.getInstallLocation().contentEquals(currentProfile.getInstallLocation());
		}
		
		public IStatus run(Profile currentProfile, AgentJobType jobType, IProgressMonitor monitor) {
			if (runCheckApply(currentProfile)) {
				return check.run(currentProfile, jobType, monitor);
			}
			return Status.OK_STATUS;
		}
	}

	private void initializeLocationChecks(AgentJob[] jobs) throws CoreException {
		// Clearing the reserved list as well means the next perform reloads the reserved checks
		// from the extension registry.
		resetLocationCheckList();
		locationCheckList = new ArrayList<LocationCheckBinding>();
		if (jobs != null) { 
			//Get the list of location check extensions
			IConfigurationElement[] extensions = ExtensionManager.getInstance().getConfigurationElements(PLUGIN_ID, TAG_LOC_CHECKS);
			Collection<AgentJob[]> jobArrays = AgentUtil.groupByProfile(jobs, false);
			for (AgentJob[] jobsInOneProfile : jobArrays) {
				// The first job in each group supplies the profile for the whole group.
				Profile profile = jobsInOneProfile[0].getProfile();
				for (IConfigurationElement element : extensions) {
					IContributor contributor = element.getContributor();
					String name = contributor.getName();
					// A check is bound only when its contributor's name is found among this
					// profile's jobs; extensions from other contributors are ignored for this
					// profile.
					if (SharedUIUtils.nameIsInJobs(name, jobsInOneProfile)){
						// A new wrapper is made per match, so one element matched for two profiles
						// yields two separate check instances.
						LocationCheckExtension locCheckExt = new LocationCheckExtension(element);
						locationCheckList.add(new LocationCheckBinding(profile, locCheckExt.getCheck()));
					}
				}
			}
		} else {
			// A null job array fails initialization; initializeAndPerform returns this error
			// status instead of running any checks.
			throw new CoreException(Statuses.ERROR.get(Messages.LocationCheckManager_Initialization_Called_with_no_Jobs));
		}
	}


	public IStatus perform(Profile profile, AgentJobType jobType,
			IProgressMonitor monitor) {
		CicMultiStatus checkResults = Statuses.ST.createMultiStatus();
		// Agent and license profiles are never checked and always get OK.
		if (!profile.isAgentProfile() && !profile.isLicenseProfile()){
			
			int moncount = 0;
			//Run any reserved checks
			if (reservedLocationCheckList == null){
				try {
					createReservedLocationChecks();
				} catch (CoreException e) {
					return e.getStatus();
				}
			}
			
			// Work is split evenly across all checks, e.g. 2 reserved plus 3 bound checks gives 5
			// equal slices.
			moncount += reservedLocationCheckList.size();
			if (locationCheckList != null){
				moncount += locationCheckList.size();
			}
			
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, moncount);
			
			// Bound checks run only for install jobs; for other job types their monitor slices are
			// left unused.
			if (locationCheckList != null && AgentJobType.INSTALL_JOB == jobType){
				for (LocationCheckBinding checkBind : locationCheckList) {
					IStatus checkResult = checkBind.run(profile, jobType, spm.next());
					// The first error or cancel ends the run and is returned alone; results
					// gathered so far are dropped.
					if (StatusUtil.isErrorOrCancel(checkResult)){
						return formatStatus(checkResult);
					}
					checkResults.add(checkResult);
				}
			} else {
				AgentJobType type = AgentJobType.INSTALL_JOB;
			}
			
			if (reservedLocationCheckList != null) {
				for (int i = 0; i < reservedLocationCheckList.size(); i++){
					ILocationCheck locCheck = reservedLocationCheckList.get(i);
					IStatus checkResult = locCheck.run(profile, jobType, spm.next());
					if (StatusUtil.isErrorOrCancel(checkResult)){
						return formatStatus(checkResult);
					}
					checkResults.add(checkResult);
				}
			}
			
			return formatStatus(checkResults);
		}
		return Status.OK_STATUS;
	}
	
	public IStatus initializeAndPerform(AgentJob[] jobArray, IProgressMonitor monitor) {
		CicMultiStatus checkResults = Statuses.ST.createMultiStatus();
		try {
			initializeLocationChecks(jobArray);
		} catch (CoreException e) {
			return e.getStatus();
		}
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, jobArray.length);
		for (AgentJob job : jobArray){
			// Failures do not stop this loop, so every job is checked and all results are
			// combined.
			IStatus checkResult = perform(job.getProfile(), job.getType(), spm.next());
			checkResults.add(checkResult);
		}
		return formatStatus(checkResults);
	}
	
	public IStatus perform(Profile[] profileArray, AgentJobType jobType,
			IProgressMonitor monitor) {
		CicMultiStatus checkResults = Statuses.ST.createMultiStatus();
		for (int j = 0; j < profileArray.length; j++){
			
			// The same monitor goes to every profile rather than being split, and the first
			// failing profile ends the loop.
			IStatus checkResult = perform(profileArray[j], jobType, monitor);
			
			//If there are multiple profiles to check, then fail on the first one
			if (StatusUtil.isErrorOrCancel(checkResult) ){
				return checkResult;
			}
			checkResults.add(checkResult);	
		}
		return formatStatus(checkResults);
	}
	
	
	private IStatus formatStatus(IStatus status){
		//A non-OK status without a message is reworked: a single child is hoisted (and formatted itself),
		//a cancel becomes the default cancel status, and anything else is wrapped with a problem message.
		
		if (status.isOK()){
			return status;
		}
		
		// Example: a multi-status with no message and one error child is replaced by that child,
		// formatted in turn; with two children it is wrapped under the problem-detected message.
		if (status.getMessage() == null || status.getMessage().equals("")) { //$NON-NLS-1$
			//Hoist single children
			if (status.getChildren().length == 1) {
				return formatStatus(status.getChildren()[0]);
			}
			
			if (status.getSeverity() == IStatus.CANCEL){
				// A message-less cancel with zero or several children becomes the default cancel
				// status.
				return Statuses.ST.createMultiStatusWithChild(Statuses.DEFAULT_CANCEL_STATUS, null);
			}
			
			return Statuses.ST.createMultiStatusWithChild(status, Messages.LocationCheckManager_problem_detected);
		}
		return status;
	}
	
	private void createReservedLocationChecks() throws CoreException{
		reservedLocationCheckList = new ArrayList<ILocationCheck>();
		IConfigurationElement[] elements = ExtensionManager.getInstance().getConfigurationElements(PLUGIN_ID, TAG_RESERVED_LOC_CHECKS);
		// Only elements named reservedLocationCheck are used; other element names under the
		// reserved tag are skipped.
		if (elements != null && elements.length > 0){
			//Go through each extension
			for (int i = 0; i < elements.length; i++){
				if (elements[i].getName().equals(TAG_RESERVED_LOC_CHECK)){
					LocationCheckExtension locCheck = new LocationCheckExtension(elements[i]);
					reservedLocationCheckList.add(locCheck.getCheck());
				}
			}
		}
	}	
	
	private static final class LocationCheckExtension{
		private ILocationCheck locCheck;
		private IConfigurationElement element;

		public LocationCheckExtension(IConfigurationElement element) {
			this.element = element;
		}
		
		/**
		 * The created check is cached here, so repeated calls on one wrapper return the same
		 * instance.
		 */
		public ILocationCheck getCheck() throws CoreException {
			if (locCheck == null) {
				locCheck = createCheck();
			}
			return locCheck;
		}
		
		private ILocationCheck createCheck() throws CoreException{
			
			// Instantiates the class named by the element's "class" attribute; a result that is
			// not an ILocationCheck raises a CoreException naming that class, the tag and the
			// required interface.
			Object obj = element.createExecutableExtension(TAG_CLASS_ATTR);
			
			if (!(obj instanceof ILocationCheck))
				throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, NLS.bind(Messages.LocationCheckManager_does_not_implement_interface,
						new Object[] { element.getAttribute(TAG_CLASS_ATTR), TAG_LOC_CHECKS, ILocationCheck.class.getName() }), null));
			
			return (ILocationCheck) obj;
		}
	}
}
