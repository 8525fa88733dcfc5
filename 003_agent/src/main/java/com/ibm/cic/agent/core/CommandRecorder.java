/*
 * Collects an agent session's jobs, repositories, imports and preferences into a
 * ResponseFileBuilder and writes them out as a response file, with a license policy file beside it
 * when license data was set. Callers add jobs with recordJobs, which first adds every open
 * repository of the agent, or add imports with recordImport. saveToFile(File) and
 * getRecordedCommand then add the preferences, including the proxy and shared-location settings,
 * before the builder is written or returned as input. Saving creates the file and its directories
 * when missing, narrows its permissions off Windows, and asks for a later reboot when one is
 * pending but not due now.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.api.utils.PlatformUtils;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ProxyPreferenceUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.licensing.common.util.LicensePolicyData;
import com.ibm.cic.licensing.common.util.LicensePolicyDataWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Record user's command
 *
 */
public class CommandRecorder {
	/**
	 * Holds everything recorded for the session; each record method adds to it and save writes it
	 * out.
	 */
	private final ResponseFileBuilder rfb;
	/**
	 * Stays null until setLicenseSettings; when set, saving also writes a license file next to the
	 * record file.
	 */
	private LicensePolicyData licensePolicyData;
	/**
	 * The file saveToFile() writes to; null when the recorder was made without one.
	 */
	private File recordFile;
	/**
	 * Makes sure the shared location is added to the builder only once per recorder, even though
	 * every recordPreferences call reaches recordEclipseCache.
	 */
	private boolean eclipseCacheRecorded = false;
	
	/**
	 * Validate a file for command recording
	 * 
	 * @param recordFilePath the path of the file to validate to record to
	 * @return status
	 */
	public static IStatus validateRecordFile(String recordFilePath) {
		final File recordFile = new File(recordFilePath);
		return validateRecordFile(recordFile);
	}
	
	/**
	 * Validate a file for command recording
	 * 
	 * @param recordFile who's parent directory must be writable
	 * @return status
	 */
	public static IStatus validateRecordFile(final File recordFile) {
		IStatus validationStatus = Status.OK_STATUS;
		// An existing file must itself be writable; a missing file only needs a writable parent
		// directory, since save creates it later.
		if (recordFile.exists()) {
			if (!FileUtil.canWrite(recordFile)) {
				validationStatus = Statuses.ERROR.get(Messages.CommandRecorder_Cannot_Write_to_Record_File, recordFile.getAbsolutePath());
			}
		}
		else {
			
			// Taking the absolute file first gives a bare name such as out.xml the working
			// directory as parent instead of a null parent.
			File recordFileDir = recordFile.getAbsoluteFile().getParentFile();
			
			if (!FileUtil.isDirectoryWriteable(recordFileDir)) {
				validationStatus = Statuses.ERROR.get(Messages.CommandRecorder_Cannot_Create_Record_File, recordFile.getAbsolutePath());
			}
		}
		
		return validationStatus;
	}
	
	public CommandRecorder() {
		// Whether default values are written too is read from a user option once, when the
		// recorder is built.
		this.rfb = new ResponseFileBuilder()
		.includeDefaults(AgentUserOptions.CIC_INCLUDE_DEFAULTS_WHEN_RECORDING.isSet());
	}

	/**
	 * Records into the given file (record mode), written by saveToFile().
	 */
	public CommandRecorder(String recordFilePath) {
		this();
		this.recordFile = new File(recordFilePath);
	}

	/**
	 * Records the commands of an input already built, adding what is recorded later.
	 */
	public CommandRecorder(IInput input, String recordFilePath) {
		// The builder starts from the given input, so its commands stay in the output; a null path
		// leaves recordFile null.
		this.rfb = new ResponseFileBuilder(input)
		.includeDefaults(AgentUserOptions.CIC_INCLUDE_DEFAULTS_WHEN_RECORDING.isSet());
		if (recordFilePath != null)
			this.recordFile = new File(recordFilePath);
	}

	public IStatus saveToFile(String recordFilePath) {
		return saveToFile(new File(recordFilePath));
	}

	/**
	 * Writes to the record file as recorded so far; the caller records the preferences first.
	 */
	public IStatus saveToFile() {
		return save(recordFile);
	}
	

	public IStatus saveToFile(File recordFile) {
		// Preferences are added just before writing, so they reflect the settings at save time.
		recordPreferences();
		return save(recordFile);
	}

	private IStatus save(File recordFile) {
		// Only an error or cancel stops the save; a warning, such as a failed permission change,
		// is returned after a successful write.
		IStatus status = initializeRecordingFile(recordFile);
		if (StatusUtil.isErrorOrCancel(status))
			return status;
		//
		// A reboot was requested earlier but not to be done now,
		// so the response file asks for a later reboot.
		if (RebootRequest.isSet() && !RebootRequest.shouldRebootNow())
			rfb.rebootLater(true);

		try {
			// The license file is written first because it also adds a license reference to the
			// builder, which must be there before the builder is saved.
			saveLicenseSettings(recordFile);
			rfb.save(recordFile);
			return status;
		} catch (IOException e) {
			// An I/O failure from either write is turned into an error status instead of being
			// thrown.
			return Statuses.ERROR.get(IAgentStatusCode.COMMAND_RECORDER_EXCEPTION_DURING_SAVE_RESPONSE_FILE, e, Messages.CommandRecorder_Exeption_During_Save);
		}
		catch (CoreException ce) {
			return ce.getStatus();
		}
	}

	/**
	 * Creates the recording file if needed and restricts its permissions
	 * on non-Windows platforms
	 * 
	 * @param recordFile
	 * @return initialization status
	 */
	private IStatus initializeRecordingFile(File recordFile) {

		//
		// Create the file
		//
		if (!recordFile.exists()) {
			try {
				// Parent directories come first because createNewFile throws an IOException when
				// they are missing.
				recordFile.getAbsoluteFile().getParentFile().mkdirs();
				recordFile.createNewFile();
			} catch (IOException e) {
				return Statuses.ERROR.get(IAgentStatusCode.COMMAND_RECORDER_EXCEPTION_DURING_SAVE_RESPONSE_FILE, e, Messages.CommandRecorder_Exeption_During_Save);
			}
		}
		//
		// Set the permissions
		//
		if (!CicCommonSettings.isWindows()) {
			// Owner read and write only; group mode widens this to owner and group read and write.
			String mask = "600"; //$NON-NLS-1$
			if (CicCommonSettings.getAccessRightsMode().isGroupMode())
				mask = "660"; //$NON-NLS-1$
			boolean rspFileAttributes = PlatformUtils.chmod(new String[] { recordFile.getAbsolutePath() }, mask, false);
			if (!rspFileAttributes) {
				return Statuses.WARNING.get(Messages.CommandRecorder_Error_Setting_Response_File_Attributes, recordFile.getPath());
			}
		}

		return Status.OK_STATUS;
	}
	
	public IInput getRecordedCommand() {
		// Preferences are added first, as in saveToFile(File), so the returned input matches what
		// would be saved.
		recordPreferences();
		return rfb.getAsInput();
	}

	public void recordJobs(AgentJob[] jobs, boolean install) {
		// An empty batch records nothing, not even the repositories.
		if (jobs.length == 0)
			return;
		updateServerCommand();

		for (AgentJob job : jobs) {
			// A single job accepting the license sets acceptance for the whole response file, and
			// nothing here clears it.
			if (job.isAcceptLicense())
				rfb.acceptLicense(true);

			final AgentJob.AgentJobType type = job.getType();
			IOffering offering = job.getOffering();
			final IFix fix = job.getFix();
			final IFeature[] features = job.getFeaturesArray();

			//
			// store all of the input for the response file
			//
			rfb.profile(job.getProfile());

			// Install and update jobs are recorded alike; a job without an offering is recorded
			// through its fix.
			if (AgentJob.AgentJobType.INSTALL_JOB.equals(type) || AgentJob.AgentJobType.UPDATE_JOB.equals(type)) {
				if (offering != null)
					rfb.install(offering, features);
				else
					rfb.install(fix);
			} else if (AgentJob.AgentJobType.UNINSTALL_JOB.equals(type)) {
				if (offering != null)
					rfb.uninstall(offering);
				else
					rfb.uninstall(fix);
			} else if (AgentJob.AgentJobType.MODIFY_JOB.equals(type)) {
				// For modify jobs the caller's install flag, not the job, chooses between adding
				// and removing the features.
				if (install)
					rfb.modifyInstall(offering, features);
				else
					rfb.modifyUninstall(offering, features);
			} else if (AgentJob.AgentJobType.ROLLBACK_JOB.equals(type)) {
				rfb.rollback(offering);
			} else {
				// This fails only when assertions are on; otherwise an unhandled type, such as the
				// error job type, adds only its profile.
				assert false : "Unknown job type: " + job; //$NON-NLS-1$
			}
		}
	}

	public void recordImport(String type, Profile profile, Properties props) {
		rfb.profile(profile);
		rfb.doImport(type, profile, props);
	}

	public void recordEclipseCache() {
		if (!eclipseCacheRecorded) {
			rfb.sharedLocation();
			eclipseCacheRecorded = true;
		}
	}

	public void recordPreferences() {
		recordEclipseCache();
		recordProxySettings();

		for (ICicPreferenceConstants.PreferenceTag tag : ICicPreferenceConstants.ALL_PREFERENCES) {
			// Repository locations are skipped here because updateServerCommand adds the open
			// repositories itself.
			if (!tag.equals(ICicPreferenceConstants.REPOSITORY_LOCATIONS))
				recordPreference(tag);
		}
	}

	private void recordProxySettings() {
		ProxyPreferenceUtil prefUtils = ProxyPreferenceUtil.INSTANCE;
		Collection proxies = prefUtils.getActiveProxies();
		prefUtils.setProxies(proxies, new ProxyPreferenceUtil.ISetPreferences() {

			public void setValueOrNull(ICicPreferenceConstants.PreferenceTag tag, String string) {
				if (string != null)
					rfb.preference(tag.key(), string);
			}

		});
	}
	
	private void recordPreference(ICicPreferenceConstants.PreferenceTag tag) {
		// A tag that needs no recording also skips all its sub-preferences, since the recursion
		// stops at it.
		if (!tag.isNeedRecord())
			return;

		rfb.preference(tag);
		for (ICicPreferenceConstants.PreferenceTag subPref : tag.subPrefs()) {
			recordPreference(subPref);
		}
	}

	public void updateServerCommand() {
		IRepositoryGroup repoGroup = Agent.getInstance().getRepositoryGroup();
		for (IRepository repo : repoGroup) {
			// Closed repositories are left out of the response file.
			if (!repo.isOpen())
				continue;
			String repoLocation = repo.getLocationStr();
			if ("Jar".equals(repo.getRepositoryInfo().getType())) { //$NON-NLS-1$
				String repoName = repo.getName();
				// For a Jar repository the name becomes an extra path segment unless the location
				// already ends with it: location /repos with name x gives /repos plus the
				// separator plus x.
				if (repoName != null && !repoName.isEmpty() && !repoLocation.endsWith(repoName))
					repoLocation += File.separator + repoName;
			}
			rfb.repository(repoLocation);
		}
	}

	public void setRebootLater(boolean b) {
		rfb.rebootLater(b);
	}

	private void saveLicenseSettings(File recordFile) throws IOException {
		if (licensePolicyData != null) {
			String licenseFileName = "license.opt"; //$NON-NLS-1$
			// The license file goes in the record file's directory, and the builder records only
			// its bare name.
			File licensePolicyFile = new File(recordFile.getParentFile(), licenseFileName);
			LicensePolicyDataWriter.write(licensePolicyFile, licensePolicyData);
			rfb.license(licenseFileName);
		}
	}
	
	public void setLicenseSettings(LicensePolicyData policyData) {
		// Meant to be called at most once per recorder; with assertions off, a second call
		// replaces the data.
		assert licensePolicyData == null;
		licensePolicyData = policyData;
	}

}
