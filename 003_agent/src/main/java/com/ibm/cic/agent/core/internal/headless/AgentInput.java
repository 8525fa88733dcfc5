package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.ErrorJob;
import com.ibm.cic.agent.core.InstallJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.cmd.CmdInputBuilder;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.agent.core.UserFeedback;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;
import com.ibm.cic.common.downloads.DownloadUtil;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.licensing.common.util.PolicyManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Singleton holding the loaded response-file or command-line input and the wizard start state
 * derived from it.
 */
public class AgentInput {

	private static final AgentInput INSTANCE = new AgentInput();

	public static AgentInput getInstance() {
		return INSTANCE;
	}

	private IInput input = null;

	private CicMultiStatus wizardStatus = Statuses.ST.createMultiStatus();

	private final List<AgentJob> wizardJobs = new ArrayList<AgentJob>();

	private static final Logger logger = Logger.getLogger(AgentInput.class);

	// current mode for AgentInput
	private int mode = 0;

	// the startup mode for Wizard
	private int wizardSubMode = 0;

	// indicate the need to configure PEK license
	private boolean needConfigureLUMLicense = false;

	// indicate the need to configure floating license
	private boolean needConfigureFloatingLicense = false;

	// notify Quick start plan based on the commands being reduced in the wizard
	private String quickStartMessage = null;

	// flag to indicate whether user data exist in profile
	private boolean profileInJobHasUserData = false;

	// all the profiles with user data defined specified
	private final Set<String> profilesWithUserData = new HashSet<String>(1);

	private AgentInput() {
		super();
	}

	/**
	 * Get the input model
	 * 
	 * @return
	 */
	public IInput getInput() {
		return input;
	}

	/**
	 * Get current mode setting
	 * 
	 * @return
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Set current mode setting
	 * 
	 * @param newMode
	 */
	public void setMode(int newMode) {
		mode = newMode;
	}

	/**
	 * Get wizard submode
	 * 
	 * @return
	 */
	public int getWizardSubMode() {
		return wizardSubMode;
	}

	/**
	 * Set wizard submode
	 * 
	 * @param newMode
	 */
	public void setWizardSubMode(int newMode) {
		this.wizardSubMode = newMode;
	}

	/**
	 * Get wizard install jobs
	 * 
	 * @return
	 */
	public AbstractJob[] getWizardJobs() {
		return wizardJobs.toArray(new AbstractJob[wizardJobs.size()]);
	}

	/**
	 * Get wizard status (built by Input and Commands)
	 * 
	 * @return
	 */
	public IStatus getWizardStatus() {
		return wizardStatus;
	}

	/**
	 * get needConfigureLUMLicense flag
	 * 
	 * @return
	 */
	public boolean isNeedConfigureLUMLicense() {
		return needConfigureLUMLicense;
	}

	/**
	 * Get needConfigureFloatingLicense flag
	 * 
	 * @return
	 */
	public boolean isNeedConfigureFloatingLicense() {
		return needConfigureFloatingLicense;
	}

	/**
	 * Get the Quickstart Message
	 * 
	 * @return
	 */
	public String getQuickStartMessage() {
		return quickStartMessage;
	}

	/**
	 * load and create the input model
	 * 
	 * @param monitor
	 */
	public void loadInput(IProgressMonitor monitor) {
		// Reset first so a failed or empty load never leaves an earlier input or status behind.
		input = null;
		wizardStatus = Statuses.ST.createMultiStatus();

		try {

			IStatus loadStatus = Statuses.ST.createMultiStatus();
			String responseFileStr = CmdLine.CL.getResponseFile();

			if (responseFileStr != null) {
				// load input from file
				input = CommandFactory.createCommandScript();
				try {
					// The response file is tried as a URL first; if it is not a valid URL it is
					// read as a local file path.
					URL url = new URL(responseFileStr);
					try {
						InputStream in = getInputStream(url, monitor);
						loadStatus = input.load(in);
					} catch (Exception ex) {
						loadStatus = Statuses.ERROR.get(ex, ex.getMessage(),
								new Object[] {});
					}
				} catch (MalformedURLException e) {
					loadStatus = input.load(new File(responseFileStr));
				}
			} else {
				String contents = CmdLine.CL.getParam1StrVal("-liveInput"); //$NON-NLS-1$
				if (contents != null) {
					input = CommandFactory.createCommandScript();
					loadStatus = input.load(Encodings.UTF8.toInputStream(contents));
				}
			}
			
			addWizardInitialStatus(loadStatus);
			// On a load error the input is dropped, so later steps see no input rather than a
			// partial one.
			if (StatusUtil.isError(loadStatus)) { // there's an error, so don't
				// try to do anything else
				input = null;
			} else if (input == null) {
				// no input specified, so use command-line
				input = CmdInputBuilder.getCommandList();
			} else {
				// input was specified. Apply command-line values for commands
				// that it did not specify
				IStatus substStat = input.substituteVariables(CmdInputBuilder
						.getCommandList());
				// Command-line values only fill in what the response file left unset.
				addWizardInitialStatus(substStat);
			}

		} catch (Exception e) {
			input = null;
			addWizardInitialStatus(Statuses.ERROR.get(e, e.getMessage(),
					new Object[] {}));
		}
	}

	/**
	 * Rebuilds wizardJobs, the license flags, the quick start message and wizardSubMode from the
	 * input; mode drops to 0 whenever no wizard page fits.
	 */
	public void setWizardJobs(UserFeedbackProvider feedbackProvider) {

		wizardJobs.clear();
		needConfigureFloatingLicense = false;
		needConfigureLUMLicense = false;
		quickStartMessage = null;
		wizardSubMode = 0;

		// Only mode 1 with a loaded input can start the wizard; any other case forces mode 0.
		if (input == null || mode != 1) {
			mode = 0;
			return;
		}

		// handle new response file format
		if (input.isNewFormat()) {
			List inputJobs = input.getInputAsJobs();
			if (inputJobs.isEmpty()) {
				mode = 0;
				return;
			}

			// New-format input skips the flag analysis and always uses submode 6 with the jobs as
			// given.
			wizardSubMode = 6;
			wizardJobs.addAll(inputJobs);
			return;
		}

		Agent agent = Agent.getInstance();
		PolicyManager.reload(agent.getLicensePolicyFile().getAbsolutePath());

		// wizard requirement flags collected from the commands
		final int unknownWizard = 0;
		// Bit flags combined with OR; the switch below only matches single flags or a few listed
		// pairs, so any other mix falls to default and sets mode 0.
		final int installWizard = 1;
		final int modifyWizard = 2;
		final int rollbackWizard = 4;
		final int updateWizard = 8;
		final int uninstallWizard = 16;
		final int lumLicenseWizard = 32;
		final int floatingLicenseWizard = 64;
		final int noWizard = 128;
		final int optionalInstallWizard = 256;

		int flag = unknownWizard;
		AgentJob agentInstallJob = null;
		// if any error when parsing
		boolean hasErrorJob = false;

		// get all the IAbstractInstallCommands
		ICommand[] cmds = input.getCommands(12);

		// count how many installcommand exist
		int installCommandCount = 0;

		// now get the installcommands and get all the jobs from them
		for (ICommand command : cmds) {
			if (command instanceof IAbstractInstallCommand) {
				IAbstractInstallCommand installCommand = (IAbstractInstallCommand) command;
				AgentJob[] inputJobs = null;

				UserFeedbackProvider saved = null;
				if (installCommand instanceof IInstallCommand) {
					// get the number of InstallCommand to see
					// if we should shift to Quickstart panel
					installCommandCount++;
				}
				try {
					// The caller's feedback provider is active only while jobs are built; the
					// previous one is restored in finally, even on failure.
					saved = UserFeedback.setProvider(feedbackProvider);
					inputJobs = installCommand.getAsInputJobs(agent, true);
				} catch (Exception ex) {
					addWizardInitialStatus(Statuses.ERROR.get(ex, ex.getMessage(),
							new Object[] {}));
				} finally {
					UserFeedback.setProvider(saved);
				}
				if (inputJobs != null) {
					for (AgentJob inputJob : inputJobs) {
						// if it is error job, no further information needed
						// error status will be shown by getWizardStatus
						if (inputJob.isError()) {
							// Error jobs add their status and set hasErrorJob but are never added
							// to wizardJobs.
							IStatus errorStatus = ((ErrorJob) inputJob)
									.getErrorStatus();
							addWizardInitialStatus(errorStatus);
							hasErrorJob = true;
							continue;
						}
						AgentJob.AgentJobType jobType = inputJob.getType();
						// check for install jobs
						if (jobType.isInstall()) {
							InstallJob ij = (InstallJob) inputJob;
							if (CmdLine.CL.isLiveInput()) {
								IOffering o = ij.getOffering();
								if (o != null) {
									// check if it is a agent offering
									if (agent.isAgentOffering(o)) {
										wizardJobs.add(inputJob);

										agentInstallJob = inputJob;
										flag |= installWizard;
										continue;
									}

									// check for installed offerings
									com.ibm.cic.agent.core.AgentUtil.ProfileOffering[] pos = com.ibm.cic.agent.core.AgentUtil
											.getInstalledOfferings(agent, o
													.getIdentity());
									// More than one installed match is ambiguous, so the wizard is
									// not used.
									if (pos.length > 1) {
										flag |= noWizard;
									} else if (pos.length == 1) {
										com.ibm.cic.agent.core.AgentUtil.ProfileOffering po = pos[0];
										IOffering installedOffering = po
												.getOffering();
										String rlk = null;
										if (installedOffering.compareVersion(o) == 0) {
											// found it with same version
											ij.setProfile(po.getProfile());
											ij.setExistingOffering(installedOffering);

											// check for license...
											rlk = LicenseUtils.getRuntimeLicenseKinds(installedOffering);
											// A PEK offering on an installed offering with no
											// permanent license kind asks for license setup.
											if ((rlk == null || rlk
															.indexOf(LicenseUtils.LICENSE_TYPE_PERM) < 0)
													&& ij.getPEKOffering() != null) {
												// need to set license
												needConfigureLUMLicense = true;
												flag |= lumLicenseWizard;
											}
										} else {
											// found it but different version
											flag |= noWizard;
										}
									} else {
										// found none, so it is a new install
										// if it is selected, we need the wizard
										if (ij.isSelected())
											flag |= installWizard;
										else {
											// An unselected new install only counts as an install
											// when nothing else is present; see the live input
											// handling below.
											flag |= optionalInstallWizard;
										}
									}
								}
								
								// check to add PEKs to collection
								java.util.List jobs = AgentUtil.getPekInstallJobs(ij.getOffering());
								// PEK install jobs are added ahead of the install job itself.
								wizardJobs.addAll(jobs);
							} else
								flag |= installWizard;
							wizardJobs.add(inputJob);
						}
						// check for modify jobs
						else if (jobType.isModify()
								&& installCommand instanceof IModifyCommand) {
							flag |= modifyWizard;
							wizardJobs.add(inputJob);
						}
						// check for update jobs
						else if (jobType.isUpdate()
								&& installCommand instanceof IUpdateCommand) {
							flag |= updateWizard;
							wizardJobs.add(inputJob);
						}
						// check for uninstall jobs
						else if (jobType.isUninstall()
								&& installCommand instanceof IUninstallCommand) {
							flag |= uninstallWizard;
							wizardJobs.add(inputJob);
						}
						// check for rollback jobs
						else if (jobType.isRollback()
								&& installCommand instanceof IRollbackCommand) {
							flag |= rollbackWizard;
							wizardJobs.add(inputJob);
						}
					}
				}
			}
			else if (command instanceof ILicenseCommand) {
				// getting here means we need to configure Floating License in
				// wizard.
				needConfigureFloatingLicense = CmdLine.CL.isLiveInput();
				flag |= floatingLicenseWizard;
			}
		}

		if (CmdLine.CL.isLiveInput()) {
			// For live input, there are a few special cases to handle:
			// 1) If the input contains an agent install next to other jobs,
			// only the agent install is kept
			// 2) If the input contains more than one install, switch to
			// Quick Start
			// 3) If the input does not have an install in it, then Quick Start
			// should be used to get the user on the right track.
			// 4) If the input contains anything else in addition to an install,
			// then Quick Start should be used.

			// an optional install alone is treated as an install
			if (flag == optionalInstallWizard)
				flag = installWizard;
			else if ((flag & optionalInstallWizard) > 0)
				flag -= optionalInstallWizard;

			// An agent install wins over any other job: the list is cut down to that job alone.
			if (flag != installWizard && agentInstallJob != null) {
				// Special Case 1
				wizardJobs.clear();
				wizardJobs.add(agentInstallJob);
				flag = installWizard;
			} else if (installCommandCount > 1) {
				// Special Case 2
				flag = noWizard;
				quickStartMessage = Messages.AgentInput_PPA_0;
			} else if (flag == unknownWizard) {
				// Special Case 3
				quickStartMessage = Messages.AgentInput_PPA_2;
			} else if (flag != installWizard
					&& flag != floatingLicenseWizard
					&& flag != lumLicenseWizard) {
				// Special Case 4
				quickStartMessage = Messages.AgentInput_PPA_1;
			}
		}

		// If every job came from errors, no wizard page is shown.
		if (hasErrorJob && wizardJobs.isEmpty()) {
			mode = 0;
		} else {
			// see if this was an old image manager install kit
			if (wizardJobs.isEmpty() && isOlderImInstallKitInput(cmds))
				flag = installWizard;

			// finally, determine which page the Wizard will start with.
			switch (flag) {
			case installWizard:
				wizardSubMode = 0;
				break;
			case modifyWizard:
				wizardSubMode = 2;
				break;
			case rollbackWizard:
				wizardSubMode = 4;
				break;
			case updateWizard:
				wizardSubMode = 3;
				break;
			case uninstallWizard:
				wizardSubMode = 1;
				break;
			case lumLicenseWizard:
				// For non-live input a license-only flag starts on the install page (0), not the
				// license page (5).
				if (CmdLine.CL.isLiveInput())
					wizardSubMode = 5;
				else
					wizardSubMode = 0;
				break;
			case floatingLicenseWizard:
				wizardSubMode = 5;
				break;
			// Floating license plus install starts on the install page.
			case floatingLicenseWizard | installWizard:
				wizardSubMode = 0;
				break;
			case lumLicenseWizard | floatingLicenseWizard:
				if (CmdLine.CL.isLiveInput())
					wizardSubMode = 5;
				else
					wizardSubMode = 0;
				break;
			default:
				mode = 0;
				break;
			}

		}

		// check if any profile associated with the jobs have user data
		// specified in the response file
		checkUserDataInResponseFile();
	}

	// check to see if this looks like an older image manager install kit input
	private boolean isOlderImInstallKitInput(ICommand[] installCommands) {
		// True only for exactly one install command naming just "com.ibm.cic.agent".
		if (installCommands.length != 1)
			return false;
		ICommand installCommand = installCommands[0];
		if (!(installCommand instanceof IInstallCommand))
			return false;
		IInstallCommand ic = (IInstallCommand) installCommand;
		List offeringIds = ic.getOfferingIds();
		if (offeringIds.size() != 1)
			return false;
		if ("com.ibm.cic.agent".equals(offeringIds.get(0))) //$NON-NLS-1$
			return true;
		return false;
	}

	// Merge and collect the errors
	private void addWizardInitialStatus(IStatus initialStatus) {
		// The first multi-status replaces an OK status outright; after that, statuses are added
		// and their messages joined with newlines.
		if (wizardStatus.isOK() && initialStatus instanceof CicMultiStatus) {
			wizardStatus = (CicMultiStatus) initialStatus;
		} else {
			wizardStatus.add(initialStatus);
			String message = wizardStatus.getMessage();
			if (message == null || message.equals("")) { //$NON-NLS-1$
				wizardStatus.setMessage(initialStatus.getMessage());
			} else {
				wizardStatus.setMessage(message + "\n" + initialStatus.getMessage()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Remembered download prompts are cleared and the monitor is marked done even if the download
	 * fails.
	 */
	public InputStream getInputStream(URL url, IProgressMonitor monitor) throws Exception {
		RememberDownloadUserPrompts rememberedPrompts = new RememberDownloadUserPrompts();
		try {
			InputStream stream = DownloadUtil.getStreamForURL(url, monitor);
			return logResponseAndCreateInputStream(stream);
			
		} finally {
			rememberedPrompts.forget();
			monitor.done();
		}
	}
	
	private InputStream logResponseAndCreateInputStream(InputStream inputStream) throws IOException {
		// The whole response is read into memory so it can be logged and then re-read as UTF-8.
		String response = FileUtil.readStream(inputStream);
		logger.info(response);
		InputStream bufferedInputStream = new BufferedInputStream(Encodings.UTF8.toInputStream(response));
		return bufferedInputStream;
	}

	private void checkUserDataInResponseFile() {
		// Only wizard mode with an input collects profile user data; otherwise the set keeps what
		// it already holds.
		if (input == null || mode != 1) {
			return;
		}
		
		// go through all the profileCommand to find those define data 
		IProfileCommand[] pcs = input.getProfileCommands();
		for(IProfileCommand pc : pcs){
			if(pc.hasUserDataSpecified() == true){
				profilesWithUserData.add(pc.getProfileId());
			}
		}
	}
	
	// indicate whether need to show the validation result
	public boolean showValidationResult() {
		// only need to show when user supply responses
		return profileInJobHasUserData;
	}
	
	// check to see if any profile associated with the jobs has user data defined in the response file
	public void checkUserDataInProfile(List<Profile> profileInJob) {
		// Sets the flag when any job profile has user data in the response file, and clears it
		// otherwise, including for an empty list.
		for (Profile profile : profileInJob) {
			if (profilesWithUserData.contains(profile.getProfileId()) == true) {
				profileInJobHasUserData = true;
				return;
			}
		}
		
		profileInJobHasUserData = false;
	}
	
}
