package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SpaceInfoUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.definitions.ProfileLanguageCode;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Collects the data required by the installation shared resource dialog
 *
 */
public class ConDataCtxtInstSharedResourceLocation extends AConDataCtxt {
	
	/**
	 * All jobs selected in the console
	 */
	private List<AbstractJob> m_selectedJobs;
	/**
	 * Jobs selected for product install
	 */
	private List<AbstractJob> m_selectedProductJobs;
	/**
	 * Install job for IM if exists
	 */
	private AbstractJob m_installIMJob;
	/**
	 * IM offering if IM being installed
	 */
	private IOffering m_imOffering;
	/**
	 * IM profile to be edited. May be null.
	 */
	private Profile m_imProfile;
	/**
	 * Chosen location for shared data which may be changed in the dialog
	 */
	private String m_sharedResourceLocation;
		
	/**
	 * Constructor initializes all data necessary for this dialog
	 * @param selectedJobs
	 */
	public ConDataCtxtInstSharedResourceLocation(List<? extends AbstractJob> selectedJobs)
	{
		// The list is cast, not copied, so later changes to the caller's list show through here.
		m_selectedJobs = (List<AbstractJob>) selectedJobs;
		m_selectedProductJobs = ConDataCtxtUtils.getSelectedProductJobs(m_selectedJobs);
		m_installIMJob = getInstallIMJob(selectedJobs);
		if (m_installIMJob != null) {
			m_imOffering = m_installIMJob.getOffering();
		}
		
	}
	
	/**
	 * Get the current shared resource location. 
	 * If it has not been set by user or dialog,
	 * replies with the default location.
	 * @return current selected shared resource location
	 * @throws AbstractVariableSubstitution.VariableSubstitutionException 
	 */
	public String getSharedResourceLocation() throws AbstractVariableSubstitution.VariableSubstitutionException
	{
		if (m_sharedResourceLocation == null) {
			// The default comes from the cache manager for the product jobs only and is then
			// stored, so later calls return the same value without asking again.
			setSharedResourceLocation(CacheLocationManager.getInstance().getEclipseCacheLocation(m_selectedProductJobs));
		}
		return m_sharedResourceLocation;
	}
	
	/**
	 * Only called from gui when the shared res location cannot be
	 * edited (and hence shouldn't throw any exceptions)
	 * @return current shared resource location, or an empty string on failure
	 */
	public String getSharedResourceLocationNoExceptions()
	{
		// An empty string is returned when the default location cannot be worked out, so callers
		// cannot tell failure from an empty location.
		String return_value = ""; //$NON-NLS-1$
		try {
			return_value = getSharedResourceLocation();
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			ExceptionUtil.debugLogToReview(e);
		}
		return return_value;
	}
	
	/**
	 * Set the shared resource location.
	 * Will not perform any checks on location. User should
	 * call validate for that
	 * @param location new location for shared resource
	 */
	public void setSharedResourceLocation(String location)
	{
		// Throws NullPointerException for a null location. An unchanged value skips the call to
		// the cache manager.
		if (!location.equals(m_sharedResourceLocation)) {
			m_sharedResourceLocation = location;
			try {
				// The field is updated before the cache manager is told. If the manager rejects
				// the value, the field keeps the new value anyway and the rejection is only
				// logged.
				CacheLocationManager.getInstance().setCacheLocation(m_sharedResourceLocation);
			} catch (IllegalArgumentException e) {
				ExceptionUtil.debugLogToReview(e);
			}
		}	
	}
	
	/**
	 * Should we allow editing the shared resource location.
	 * 
	 * @return whether is editable
	 */
	public boolean isSharedResourceLocationEditable()
	{
		return CacheLocationManager.getInstance().isCacheLocationChangeable();
	}

	/**
	 * Makes sure the shared resource location is valid in
	 * that the path is valid, the directory is writable and
	 * the cache and virtualization location checks pass.
	 * 
	 * Returns an error status if a check fails, otherwise
	 * a status collecting any warnings.
	 * @param directory
	 */
	public ICicStatus validateSharedResourceLocation(String directory) 
	{
		/*
		 * error when directory blank
		 */
		if (directory == null || directory.length() == 0) {
			return Statuses.ERROR.get(Messages.CommonLocationPage_enterCommonDirectory, new Object[0]);
		}
		/*
		 * Create status collecting warnings
		 */
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		// A path warning becomes the base of the returned multi status, so warnings found later
		// are added to it.
		IStatus fileNameStatus = PlatformUtils.validatePath(directory);
		if (StatusUtil.isErrorOrCancel(fileNameStatus)) {
			return Statuses.ERROR.get(Messages.CommonLocationPage_invalidCommonDirectory, new Object[0]);
		} else if (fileNameStatus.matches(IStatus.WARNING)) {
			status = Statuses.ST.createMultiStatusFromStatus(fileNameStatus);
		}
		
		/*
			Error if not able to write to the directory
		 */
		if (!FileUtil.directoryIsWriteable(directory))
		{
			// Any path warning message is appended to the write error, because that error replaces
			// the collected status.
			return Statuses.ERROR.get(Messages.CommonLocationPage_writableCommonDirectory + " " +  status.getMessage(), new Object[0]); //$NON-NLS-1$
		}	
		
		/* 
		 * Validate cache/shared location may result in Error, Warning, or OK status
		 */
		IOffering[] ofs = ConDataCtxtUtils.getSelectedProductOfferingArray(m_selectedProductJobs);
		// Validation uses all selected jobs, not just product jobs, together with the product
		// offerings.
		ICicStatus cacheLocationStatus = AgentUtil.validateCacheLocation(m_selectedJobs, directory, ofs);
		if (cacheLocationStatus.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return cacheLocationStatus;
		} else if (cacheLocationStatus.matches(IStatus.WARNING)) {
			// An OK multi status is replaced, not added to, so the result carries the warning's
			// severity and message directly.
			if (status.isOK()) {
				status = Statuses.ST.createMultiStatusFromStatus(cacheLocationStatus);
			} else {
				status.add(cacheLocationStatus);
			}
		}
		
		/*
		 * Vista virtualization location check
		 */
		ICicStatus vistaLocationStatus = AgentUtil.validateVistaVirtualizationLocation(directory, ConDataCtxtUtils.getSelectedProductOfferingArray(m_selectedProductJobs));
		if (vistaLocationStatus.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return vistaLocationStatus;
		} else if (vistaLocationStatus.matches(IStatus.WARNING)) {
			if (status.isOK()) {
				status = Statuses.ST.createMultiStatusFromStatus(vistaLocationStatus);
			} else {
				status.add(vistaLocationStatus);
			}
		}
		return status; //could be warning or ok
	}
	
	/**
	 * This method is used so that the UI can display 
	 * the spaces for the shared and IM drives
	 * @return key == drive identifier (windows drive letter or POSIX mount point)
	 * 		value == available space on that drive
	 */
	public Map<String, String> getDriveAvailableSpace() 
	{
		Map<String, String> return_result = new HashMap<String, String>();
		// Reads the field directly, so it can be null if getSharedResourceLocation was never
		// called.
		String driveName = PlatformUtils.getLocationDevice(m_sharedResourceLocation);
		String availableSpace = SpaceInfoUtils.getAvailableSpace(driveName);
		return_result.put(driveName, availableSpace);
		// The IM drive is only reported once the IM profile exists, which means getIMProfile must
		// run first.
		if (m_imProfile != null) {
			String imLocationVolumeName = PlatformUtils.getLocationDevice(m_imProfile.getInstallLocation());
			boolean sameVolumeName = driveName.equals(imLocationVolumeName);
			// On Windows, drive names differ only by case, so "C:" and "c:" count as the same
			// drive and get one entry.
			if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
				sameVolumeName = driveName.equalsIgnoreCase(imLocationVolumeName);
			}
			if (!sameVolumeName) {
				String imAvailableSpace = SpaceInfoUtils.getAvailableSpace(imLocationVolumeName);
				return_result.put(imLocationVolumeName, imAvailableSpace);
			}
		}
		return return_result;
	}
	
	/**
	 * Test if there is an install IM job.
	 * @return true if there was an install IM job, otherwise false
	 */
	public boolean hasInstallIMJob() {
		if (m_installIMJob != null) {
			return true;
		}
		return false;
	}

	/**
	 * Create an IM profile to allow modification of the persisted version 
	 */
	private void createIMProfile() {
		// Runs only once. Later calls keep the first profile even if the agent state changes.
		if (m_imProfile == null) {
			IOffering agentOffering = Agent.getInstance().getAgentOffering();
			boolean hasAgentInstalled = (agentOffering != null);
			Profile profile = Agent.getInstance().getAgentProfile();
			// A new profile is built from the IM install job. That job may be null if none was
			// selected.
			if (profile == null) {
				/*
				no agent profile yet, create one for the IM install job 
				 */
				profile = AgentUtil.makeNewIMProfileForJob(m_installIMJob);
			} else if (!hasAgentInstalled) {
				/*
				 * Profile exists but IM isn't installed
				 */
				Agent.getInstance().deleteProfile(profile);
			}
			/*
				Set the nl if installing shadow and no nl currently set in profile
			 */
			if (profile.isShadow()) {
				// Uses the IM offering's supported locales. This field is null when no IM install
				// job was selected.
				Set supportedLangSet = OfferingProperty.getSupportedLocales(m_imOffering);
				String supportedLangString = ProfileLanguageCode.convertCodeSetToString(supportedLangSet);
				String currentLocaleLangs = profile.getData("cic.selector.nl"); //$NON-NLS-1$
				// An existing language setting on the profile is kept. Only a missing or empty one
				// gets the offering's locales.
				if (currentLocaleLangs == null || currentLocaleLangs.length() == 0) {
					profile.setData("cic.selector.nl", supportedLangString); //$NON-NLS-1$
				}
			}
			m_imProfile = profile;
			// This must run after m_imProfile is set, because the license profile location is
			// taken from it.
			Profile.setLicenseProfileInstallLocation(m_imProfile);
			setIMProfileToJob();
		}
	}

	/**
	 * Hand the created profile to the job.
	 * Set max install location constraint for IM (if the offering has it) on the profile.
	 */
	private void setIMProfileToJob() {
		if (m_imProfile != null) {
			if (m_imProfile.isShadow()) {
				if (m_imOffering != null) {
					// Starting at Integer.MAX_VALUE makes this the smaller of "no limit" and the
					// offering's limit, so the result is just the offering's value.
					int length = Integer.MAX_VALUE;
					int pathLength = PlatformUtils.getMaxInstallLocationLengthForOffering(m_imOffering);
					if (pathLength < length) {
						length = pathLength;
					}
					m_imProfile.setMaxInstallLocationLength(length);
				}
			}
			if (m_installIMJob != null) {
				m_installIMJob.setProfile(m_imProfile);
			}
		}
	}

	/**
	 * Get the IM profile
	 * @return the IM profile
	 */
	public Profile getIMProfile() {
		if (m_imProfile == null) {
			createIMProfile();
		}
		return m_imProfile;
	}
	
	/**
	 * Set the IM install location 
	 * @param location new location for IM installation
	 */
	public IStatus setIMInstallLocation(String location) {
		// Needs the IM profile to exist first, through getIMProfile. Otherwise this throws
		// NullPointerException.
		String oldLocation = m_imProfile.getInstallLocation();
		if (oldLocation.equals(location)) {
			return Status.OK_STATUS;
		}
		IStatus status = m_imProfile.setInstallLocation(location);
		// Requalification and the license location are only updated when the new location was
		// accepted.
		if (!StatusUtil.isErrorOrCancel(status)) {
			m_imProfile.setNeedsRequalification();
			Profile.setLicenseProfileInstallLocation(m_imProfile);
		}
		return status;
	}
	
	/**
	 * Provides validation for IM install location, applicability and virtualization location
	 * @return a status indicating if any problems were found.
	 */
	public IStatus validateIMInstallLocation() {
		/*
		 * Multi status that will be returned.
		 */
		CicMultiStatus return_status = Statuses.ST.createMultiStatus();
		/*
		 * If no install IM job, then return no errors immediately
		 */
		if (m_installIMJob == null) {
			return return_status;
		}
		List<AbstractJob> agentJobList = new ArrayList<AbstractJob>();
		agentJobList.add(m_installIMJob);
		// If the shared location cannot be resolved, validation goes on with a null common
		// location.
		String commonLocation = null;
		try {
			commonLocation = getSharedResourceLocation();
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			//don't care
		}
		/*
		 * check if install location is valid
		 */
		IStatus status = AgentUtil.validateJobsInstallLocation(agentJobList, commonLocation);
		// The checks run in order and stop at the first error or cancel. Warnings are added to the
		// returned multi status.
		if (StatusUtil.isErrorOrCancel(status)) {
			return status;
		}
		return_status.add(status);
		/*
		 * check if IM and offerings are applicable
		 */
		status = AgentUtil.getOfferingsApplicability(agentJobList);
		if (StatusUtil.isErrorOrCancel(status)) {
			return status;
		}
		return_status.add(status);
		/*
		 * Vista virtualization location check
		 */
		status = AgentUtil.validateVistaVirtualizationLocation(agentJobList, new IOffering[]{m_imOffering});
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return status;
		} else {
			return_status.add(status);
		}
		
		return return_status;
	}

	/**
	 * @param selectedJobs
	 * @return the first job that installs or changes Installation Manager, or null
	 */
	private AbstractJob getInstallIMJob(List<? extends AbstractJob> selectedJobs) {
		// When several jobs match the agent offering, the first one in list order is used.
		for (Iterator iterator = selectedJobs.iterator(); iterator.hasNext();) {
			AbstractJob job = (AbstractJob) iterator.next();
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if (Agent.getInstance().isAgentOffering(offeringOrFix)) {
				return job;
			}
		}
		return null;
	}

}
