/*
 * Runs the agent from the command line without a GUI. It loads arguments into the shared
 * CmdLine.CL parser, checks access rights, the instance area and the install preconditions, then
 * hands off to console mode, a response file, or one of the purge, delete, update-all, install-all
 * or command-list paths. Each path's results collect in a multi-status, and run turns the final
 * severity into a process exit code. Flags parsed in runAgentNoStdout are kept as fields and read
 * later by run(IInput, String), which clears the purge flags once it has used them. Old-format
 * input is applied by initializeAgentOld in command phases 1 and 2, before and after the agent
 * starts.
 */
package com.ibm.cic.agent.core.application;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.CommandRecorder;
import com.ibm.cic.agent.core.IHeadlessApplication;
import com.ibm.cic.agent.core.StartupManager;
import com.ibm.cic.agent.core.cmd.CmdInputBuilder;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.ds.ConsoleManagerService;
import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.HeadlessUtils;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.agent.core.utils.SaveCredentialUtils;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Dispatch headless command line mode
 */
public class HeadlessApplication extends AAgentApplication implements
		IHeadlessApplication {

	/**
	 * Agent supplied through setAgent or runHeadlessApplication(Agent, String[]). When it is null,
	 * run(IInput, String) takes Agent.getInstance(), initializes it, then stops it and clears this
	 * field. A caller-supplied agent is never initialized or stopped there.
	 */
	private Agent agent = null;

	private boolean deleteSavedFiles = false;

	/**
	 * Purge flags and preservePrefs are read from the command line. run(IInput, String) resets
	 * them after one purge, so a later run on the same instance does not purge again.
	 */
	private boolean purgeAgentAll = false;
	
	private boolean preservePrefs = false;
	
	private boolean purgeAgentData = false;
	
	/**
	 * Passed to agent.setValidating before the input's commands execute.
	 */
	private boolean validate = false;

	private boolean updateAll = false;
	
	private boolean modify = false;
	
	private boolean rollback = false;
	
	/**
	 * Target of the exportInstallData command. When set, the finally block in runAgentNoStdout
	 * zips the agent's data there however the run ended.
	 */
	private String agentDataDestinationFile = null;

	/**
	 * Set from the branding bundle in start; otherwise getConsoleManager falls back to the
	 * Activator's context.
	 */
	private BundleContext bundleContext;

	/**
	 * Console manager found by getConsoleManager and kept for later calls.
	 */
	private ConsoleManagerService consoleManagerService;

	/**
	 * Thrown inside runAgentNoStdout when no usable command was given; the catch there turns it
	 * into an error status.
	 */
	public static class HeadlessApplicationException extends CoreException {
		private static final long serialVersionUID = 8842555060411044814L;

		public HeadlessApplicationException(String msg) {
			// Wraps the message in an ERROR status under the agent plug-in id, with code 0 and no
			// exception.
			this(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, msg, null));
		}

		public HeadlessApplicationException(IStatus status) {
			super(status);

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.
	 * IApplicationContext)
	 */
	public Object start(IApplicationContext context) throws Exception {

		// Get the command-line arguments that were passed to the Eclipse
		// platform
		String[] args = (String[]) context.getArguments().get(
				IApplicationContext.APPLICATION_ARGS);

		// Gets the service so we can proceed

		bundleContext = context.getBrandingBundle().getBundleContext();

		// bundleContext is set just before this call, so console lookups during the run use the
		// branding bundle's context.
		return run(args);

	}

	/**
	 * Maps the run's status to an exit code. A pending relaunch wins even over an error and gives
	 * EXIT_RESTART. Otherwise ERROR or CANCEL gives 1 and anything else gives EXIT_OK.
	 */
	public Object run(String[] args) {

		IStatus status = runAgent(args);
		Agent.getLogger().statusNotOK(status);

		if (AgentRelaunch.getInstance().needsRelaunch()) {
			return IApplication.EXIT_RESTART;
		}

		if (status.getSeverity() == IStatus.ERROR
				|| status.getSeverity() == IStatus.CANCEL) {
			// Error output is turned off before returning 1.
			PlatformUtils.disableErrorOutput();
			return 1;
		}
		return IApplication.EXIT_OK;
	}

	/**
	 * Run the headless application with an existing agent.
	 * 
	 * @param agent
	 * 
	 * @param args
	 * 
	 * @return Integer
	 */
	public static Object runHeadlessApplication(Agent agent, String[] args) {

		// Because the agent is already set, run(IInput, String) neither initializes nor stops it.
		HeadlessApplication headlessApplication = new HeadlessApplication();
		headlessApplication.setAgent(agent);
		return headlessApplication.run(args);
	}

	/**
	 * Run the headless application.
	 * 
	 * @param args
	 * 
	 * @return IStatus
	 */
	public static IStatus runHeadlessApplication(String[] args) {

		// Returns the status itself, not an exit code. The stdout buffer is not flushed and
		// bundleContext is left unset, so console lookup relies on the Activator.
		HeadlessApplication headlessApplication = new HeadlessApplication();
		return headlessApplication.runAgentNoStdout(args);
	}

	public IStatus runAgent(String[] args) {
		IStatus s = runAgentNoStdout(args);
		// Output buffered during the run is written only after the whole run finishes.
		Agent.getInstance().flushStdoutBuffer();
		return s;
	}

	/**
	 * Checks run in a fixed order, and each failure returns early. Every later query reads the
	 * CmdLine.CL state filled in by the first step.
	 */
	private IStatus runAgentNoStdout(String[] args) {

		IStatus cmd_status = CmdLine.CL.loadCommandLineData(args);
		if (!cmd_status.isOK()) {			
				reportError(cmd_status, null);
			return cmd_status;
		}
		// A non-null result means a common argument already handled the request or failed, and
		// that result is returned as is.
		IStatus return_value = processCommonCommandLineArguments();
		if (return_value != null) {
			return return_value;
		}
		
		IStatus accessRightsStatus = Agent.getAccessRightsStatus();
		// Access-right warnings are printed but the run goes on; only ERROR severity stops it.
		if (! accessRightsStatus.isOK()) {
			printNotOKStatus(accessRightsStatus);
			if (accessRightsStatus.getSeverity() == IStatus.ERROR) {

				return accessRightsStatus;
			}
		}

		IStatus instanceAreaStatus = CicCommonSettings.setInstanceArea();

		// Unlike access rights, any non-OK instance-area status, even a warning, stops the run.
		if (!instanceAreaStatus.isOK()) {
			printNotOKStatus(instanceAreaStatus);
			return instanceAreaStatus;
		}

		
		String responseFile = CmdLine.CL.getResponseFile();		
		String value = CmdLine.CL.getParam1StrVal("-log");
		File logfile = null;
		if (value != null) {
			logfile = new File(value);
		}
		deleteSavedFiles = CmdLine.CL.containsCommand("deleteSavedFiles");
		purgeAgentAll = CmdLine.CL.containsCommand("-purgeAgentAll");
		purgeAgentData = CmdLine.CL.containsCommand("-purgeAgentData");
		preservePrefs = CmdLine.CL.containsCommand("-preservePreferences");
		validate = CmdLine.CL.containsCommand("-validate");
		updateAll = CmdLine.CL.containsCommand("updateAll");
		modify = CmdLine.CL.containsCommand("modify");
		rollback = CmdLine.CL.containsCommand("rollback");
		CicCommonSettings
				.setIgnoreRepositoryDigest(CmdLine.CL
						.containsCommand("-ignoreRepositoryDigest"));
		agentDataDestinationFile = CmdLine.CL.getParam1StrVal("exportInstallData");	
		
		// The finally block adds to this same object, so early returns of retStatus still carry
		// the export result. Returns of other status objects do not.
		CicMultiStatus retStatus = Statuses.ST.createMultiStatus();

		try {														
			value = CmdLine.CL
					.getParam1StrVal("-passwordKey");
			// -passwordKey given with no value is an error; when a value is given, it becomes the
			// key for later encryption.
			if (value != null) {
				EncryptionUtils.setPasswordKey(value);
			} else if (CmdLine.CL.containsCommand("-passwordKey")) {
				String msg = Messages.PasswordKey_KeyWasNotSetByTheUser;
				IStatus status = Statuses.ERROR.get(msg);
				reportError(status, null);
				retStatus.add(status);
				return retStatus;
			}

						
			value = CmdLine.CL.getParam1StrVal("encryptString");
			// encryptString prints the encrypted text and ends the run, skipping every check
			// below.
			if (value != null) {
				value = value.trim();
				reportInfo(EncryptionUtils.encrypt(value));
				return Status.OK_STATUS;
			}

			
			
			if (CmdLine.CL.containsCommand("saveCredential")) {
				IStatus rc = SaveCredentialUtils.save();
				return rc;
			}
				
			// The skip-install flag goes on the agent singleton before any command runs, and is
			// read back later when deciding whether to delete a record file.
			Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall"));
			
			String recordFile = CmdLine.CL.getParam1StrVal("-record");
			
			// The record file is checked up front, so a bad path fails before any install work.
			if (recordFile != null) {				
				IStatus status = CommandRecorder.validateRecordFile(recordFile);
				if (!status.isOK()) {
					reportError(status, null);
					retStatus.add(status);
					return retStatus;
				}

			}

			
			IStatus agentCheckForIMLite = AgentInstall
					.getInstance().checkForIMLite();
			if (!agentCheckForIMLite.isOK()) {
				printNotOKStatus(agentCheckForIMLite);
				retStatus.add(agentCheckForIMLite);
				return retStatus ;
			}
			IStatus agentInstallCheck = AgentInstall
					.getInstance().checkForAgentInstall();
			if (!agentInstallCheck.isOK()) {
				printNotOKStatus(agentInstallCheck);
				retStatus.add(agentInstallCheck);
				return retStatus ;
			}

			

			// check to see if we have already relaunched, if so then skip
			// everything
			if (AgentRelaunch.getInstance().needsRelaunch()) {
				return Status.OK_STATUS;
			}

			// if we are going to do a multimedia install, we force to only
			// expend one disk
			DiskPrompter.INSTANCE.setPrompter(new IDiskChangePrompter() {
				public IStatus promptInsertDisk(IDiskInsertedValidator validator,
						ICicLocation rootDir,
						String diskLabel,
						String diskSetId, int diskNum) {
					return Statuses.ERROR
							.get(com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_MultipleDiscsNotSupported);
				}
			});

			
			// get the launch mode
			IStatus status = Status.OK_STATUS;
								
			// Console mode passes this application to the console manager and returns its status;
			// none of the command paths below run.
			if (CmdLine.CL.isConsoleMode()) {
				ConsoleManagerService consoleManager = getConsoleManager();							
				
				if (consoleManager == null) {
					status = Statuses.ERROR.get(com.ibm.cic.agent.internal.core.Messages.ConsoleManager_ServiceNotFound);								
				} else {			
					status = consoleManager.start(this);										
				}
				printNotOKStatus(status);
				return status;
			}
			if (CmdLine.CL.isServerMode()){
				return status;		
			} 
			
			boolean installAll = CmdLine.CL.containsCommand("installAll");
			// Without a response file, at least one command must be present. For example,
			// arguments holding only -acceptLicense set none of these and leave the command list
			// null, so the exception is thrown and caught below as an error status.
			if (responseFile == null) {
				// check to see if we have a valid command to work with, if we
				// don't, throw an error
				if (!deleteSavedFiles && !purgeAgentData && !purgeAgentAll
						&& !updateAll && !installAll && agentDataDestinationFile == null
						&& CmdInputBuilder.getCommandList() == null) {
					throw new HeadlessApplicationException(
							com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Missing_Input_Argument);
												
				}
			} else {																			
				// A response file is handled on its own and its result returned. runAndReport has
				// already printed errors and warnings, so they are not reported again here.
				status = runAndReport(responseFile, logfile, CmdLine.CL.getParam1StrVal("-record"));
				if (status.isOK()){
					return retStatus ;
				} else {
					retStatus.add(status);
					return retStatus ;
				}
			}

			// Prompting needs the console manager, so its absence is an error; the service is only
			// checked here, not used.
			if (CmdLine.CL.shouldPrompt()) {
				ConsoleManagerService  consoleManager  = getConsoleManager();
				if (consoleManager == null) {
					status = Statuses.ERROR.get(com.ibm.cic.agent.internal.core.Messages.ImclPrompt_ServiceNotFound);									
					return status;
				}
			}
			
			// The install registry must be open while purgeable files are found and purged. The
			// finally block closes it even after a CoreException.
			if (deleteSavedFiles) {
				try {
					InstallRegistry.getInstance().open();
					Agent.IPurgeableFiles purgeableFiles = null;
					purgeableFiles = Agent.getInstance().determinePurgeableFiles(
							HeadlessUtils.createProgressMonitor());
					status = purgeableFiles
							.purgeFiles(HeadlessUtils.createProgressMonitor());
				} catch (CoreException e) {
					status = e.getStatus();
				} finally {
					if (InstallRegistry.getInstance().isOpen()) {
						InstallRegistry.getInstance().close();
					}
				}
			} else if (purgeAgentAll) {
				status = purgeAll();
			} else if (purgeAgentData) {
				status = purgeData();
			} else if (updateAll) {
				// With tool id imcl or iimcl and a parsed command list, the general command runner
				// is used; otherwise the dedicated update-all routine runs.
				boolean isNewCommandLine = "imcl".equals(CmdLine.CL.getParam1StrVal("-toolId")) || "iimcl".equals(CmdLine.CL.getParam1StrVal("-toolId"));
				if (isNewCommandLine && CmdInputBuilder.getCommandList() != null) {
					status = run(CmdInputBuilder.getCommandList(), recordFile);
				}else {
					status = updateAll();
				}
			} else if (installAll) {
				boolean isNewCommandLine = "imcl".equals(CmdLine.CL.getParam1StrVal("-toolId")) || "iimcl".equals(CmdLine.CL.getParam1StrVal("-toolId"));
				if (isNewCommandLine && CmdInputBuilder.getCommandList() != null) {
					status = run(CmdInputBuilder.getCommandList(), recordFile);
				}else {
					status = installAll();
				}
			} else if (CmdInputBuilder.getCommandList() != null) {						
		        // For modify, a feature list given but blank is an error, as are add and remove
		        // lists that are not exclusive of each other. For example, -addFeatures with only
		        // spaces trims to length 0 and fails.
		        if (modify) {
		            String addFeatures = CmdLine.CL.getParam1StrVal("-addFeatures");
		            String removeFeatures = CmdLine.CL.getParam1StrVal("-removeFeatures");
		            
		            if ((addFeatures != null && addFeatures.trim().length() == 0) ||
		            	(removeFeatures != null && removeFeatures.trim().length() == 0)) {
		            		status = Statuses.ERROR.get(com.ibm.cic.agent.internal.core.Messages.Cmd_modify_noFeatureListError);
		            } else {
		            	if (!AgentUtil.isExclusiveLists(addFeatures,removeFeatures)) {
		            		status = Statuses.ERROR.get(com.ibm.cic.agent.internal.core.Messages.Cmd_modify_duplicatedFeaturesError);
		            	}
		            }
		        }
		        
		        // status starts as OK_STATUS, so commands run unless modify validation failed.
		        if (status.isOK()) {
		        	boolean skipInstallMode = Agent.getInstance().isSkipInstall();
		        	
		        	status = run(CmdInputBuilder.getCommandList(), recordFile);
		        	
		        	// A failed modify or rollback in skip-install mode deletes the record file, so
		        	// no partial recording is left behind.
		        	if (!status.isOK() && (modify || rollback) && skipInstallMode &&  recordFile != null) {
		        		FileUtil.delete(new File(recordFile));
		        	}
		        }
			}
			if (logfile != null) {		
				new Input().recordLog(logfile, status);
			}
			// Only a non-OK status is added and reported; a successful run returns the empty
			// multi-status at the end.
			if (!status.isOK()){
				retStatus.add(status);
				reportError(status, null);
				return retStatus;
			}
		} catch (Throwable e) {
			ICicStatus status = Statuses.ERROR
					.get(e,
							com.ibm.cic.agent.internal.core.Messages.Unhandled_Exception_Detected);
			reportError(status, null);
			Agent.getLogger().status(status);
			retStatus.add(status);
			return retStatus;
		} finally {
			if (agentDataDestinationFile != null) {
				File[] additionalFiles = null;
				// If a preference command sets the log location to a non-empty value, that path is
				// added to the export zip; with several such commands the last one wins.
				if (CmdInputBuilder.getCommandList() != null) {
					for (IPreferenceCommand preferenceCommand : CmdInputBuilder.getCommandList().getPreferenceCommands()) {
						if (ICicPreferenceConstants.LOG_LOCATION.key().equals(preferenceCommand.getPreferenceName())) {
							if (preferenceCommand.getPreferenceValue() != null && !preferenceCommand.getPreferenceValue().isEmpty()) {
								additionalFiles = new File[] {new File(preferenceCommand.getPreferenceValue())};
							}
						}
					}
				}
				IStatus exportStatus = AgentUtil.zipAgentAppDataWithAdditionalFiles(agentDataDestinationFile, additionalFiles, HeadlessUtils.createProgressMonitor());
				if (exportStatus != null) {					
					retStatus.add(exportStatus);
				}
			}
		}
		return retStatus;
	}

	/**
	 * Loads the response file, substitutes variables from the command list, then runs it. Each
	 * step runs only while no error has been collected. The log gets the combined status either
	 * way.
	 */
	private IStatus run(String inputFile, File logfile, String recordFile) {
		Input input = new Input(logfile);		
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		status.add(input.load(inputFile));
		if (!StatusUtil.isError(status)) {
			status.add(input.substituteVariables(CmdInputBuilder.getCommandList()));			
		}
		if (!StatusUtil.isError(status)){
			status.add(run(input, recordFile));
		} 
		
		if (logfile != null){		
			input.recordLog(logfile, status);
		}		
		return status;
	}
	
	private IStatus runAndReport(String inputFile, File logfile, String recordFile) {
		IStatus status = run(inputFile, logfile, recordFile);
		printNotOKStatus(status);
		return status;		
	}

	private IStatus purgeData() {
		return Agent.getInstance().purgeAgentData();

	}

	private IStatus purgeAll() {
		return Agent.getInstance().purgeAll(preservePrefs);
	}

	/**
	 * Initializes the singleton agent with no input, so defaults apply and the agent starts, then
	 * runs the update-all command. The finally block stops the agent on the early return too.
	 */
	private IStatus updateAll() {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		Agent newAgent = Agent.getInstance();
		try {

			status.add(initializeAgent(newAgent, null));
			// if there are any errors then skip the install process and return
			if (!status.isOK()) {
				return status;
			}
			IUpdateAllCommand updateCommand = CommandFactory.createUpdateAllCommand();
			updateCommand.setAcceptLicense(CmdLine.CL.containsCommand("-acceptLicense"));
			status.add(updateCommand.execute(newAgent, HeadlessUtils.createProgressMonitor()));

		} finally {
			newAgent.stop();
		}

		return status;

	}
	
	/**
	 * Same flow as updateAll, using the install-all command.
	 */
	private IStatus installAll() {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		Agent newAgent = Agent.getInstance();
		try {

			status.add(initializeAgent(newAgent, null));
			// if there are any errors then skip the install process and return
			if (!status.isOK()) {
				return status;
			}
			IInstallAllCommand updateCommand = CommandFactory.createInstallAllCommand();
			updateCommand.setAcceptLicense(CmdLine.CL.containsCommand("-acceptLicense"));
			status.add(updateCommand.execute(newAgent, HeadlessUtils.createProgressMonitor()));

		} finally {
			newAgent.stop();
		}

		return status;

	}

	public IStatus run(IInput input, String recordFile) {							

		CicMultiStatus status = Statuses.ST.createMultiStatus();		
		
		boolean noPersist = false;
		boolean agentCreated = false;
		// The agent is created and initialized here only if none was injected; agentCreated
		// decides who stops it.
		if (agent == null) {
			agent = Agent.getInstance();
			agentCreated = true;
		}
		try {
			
			// status is still empty at this point, so this check always passes.
			if (status.getSeverity() != IStatus.ERROR) {
				if (agentCreated) {
					// When purging, the agent is initialized without being started, so only its
					// preferences are set.
					status.add(initializeAgent(agent, input, !purgeAgentAll && !purgeAgentData));
				}

			}
			if (status.getSeverity() != IStatus.ERROR) {
				// Each purge flag is cleared as it is used. noPersist then makes the finally block
				// stop the agent with true.
				if (purgeAgentAll) {
					purgeAgentAll = false;
					purgeAgentData = false;
					status.add(agent.purgeAll(preservePrefs));							
					preservePrefs = false;
					noPersist = true;
				} else if (purgeAgentData) {
					purgeAgentData = false;
					status.add(agent.purgeAgentData());
					noPersist = true;
				}
			}

			if (status.getSeverity() != IStatus.ERROR) {
				agent.setValidating(validate);
				if (recordFile != null) {
					status.add(agent.setRecordMode(recordFile));
				}
				// Old-format input runs its commands through the agent in phase 12; new-format
				// input runs itself.
				if (!input.isNewFormat()) {
					status.add(input.executeCommands(agent, 12,
							HeadlessUtils.createProgressMonitor()));	
				} else {
					status.add(input.execute());
				}

				// An immediate reboot request reboots the machine; a deferred one only prints a
				// notice.
				if (RebootRequest.shouldRebootNow()) {
					if (CmdLine.CL.containsCommand("-showVerboseProgress")) {
						reportInfo(com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_rebootingNow);
					}
					PlatformUtils.reboot();
				} else if (RebootRequest.isSet()) {
					reportInfo(com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_needToReboot);
				}
			}
		} finally {
			// Only an agent created in this call is stopped and cleared, so the next call gets a
			// fresh instance.
			if (agentCreated) {
				agent.stop(noPersist);
				agent = null;
			}
		}

		return status;

	}

	/**
	 * Loads the file and throws on an error status, then initializes and starts the agent.
	 * CoreException carries the first error found.
	 */
	public static Agent createAgent(File inputFile) throws CoreException {
		Input input = new Input();
		StatusUtil.throwIfError(input.load(inputFile));
		return createAgent(input);
	}

	private static Agent createAgent(Input input) throws CoreException {
		Agent agent = Agent.getInstance();
		StatusUtil.throwIfError(initializeAgent(agent, input));
		return agent;
	}

	/**
	 * This initializes the agent. It sets preferences
	 * 
	 * @param agent
	 * @param input
	 * @param startAgent
	 *            - true to start the agent; false to not start it and just set
	 *            preferences.
	 * @return
	 */
	public static IStatus initializeAgent(Agent agent, IInput input,
			boolean startAgent) {
		// New-format input initializes the agent through its own response object; anything else,
		// including null input, takes the old path.
		if (input != null && input.isNewFormat()) {
			return input.getResponse().initiallizeAgent(agent, startAgent);
		}
		// else old format

		return initializeAgentOld(agent, input, startAgent);
	}

	/**
	 * Order matters. Silent mode and preferences come first, then phase-1 commands, then start,
	 * startups and phase-2 commands. Any step whose status makes the aggregate ERROR returns at
	 * once, while warnings collect and the steps go on.
	 */
	private static IStatus initializeAgentOld(Agent agent, IInput input,
			boolean startAgent) {
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		agent.setSilentMode(true);
		agent.initializeAgentPreferences();

		// With no input, clean and temporary modes are off and the cache location is not set from
		// preferences.
		if (input == null) {
			agent.setCleanTemporaryMode(false, false);
			CacheLocationManager.getInstance()
					.setSettingCacheLocationByPreference(false);
		} else {
			agent.setCleanTemporaryMode(input.isCleanMode(),
					input.isTemporaryMode());
			if (input.isRebootLater()) {
				RebootRequest.setRebootLater();
			}
			IStatus ret = input.executeCommands(agent,
					1,
					new NullProgressMonitor());

			if (!ret.isOK()) {
				status.add(ret);

				if (status.matches(IStatus.ERROR)) {
					return status;
				}
			}
			CacheLocationManager.getInstance()
					.setSettingCacheLocationByPreference(
							input.isSettingEclipseCacheLocation());
		}

		if (startAgent) {
			IStatus ret = agent.start();
			if (!ret.isOK()) {
				status.add(ret);
				if (status.matches(IStatus.ERROR)) {
					return status;
				}
			}

			if (input != null) {
				agent.logInputFile(input);
			}

			// The bundle-unload result is only logged; it never changes the returned status.
			Agent.getLogger().statusNotOK(agent.unloadAgentBundles(new NullProgressMonitor()));
			
			
			IStatus startupStatus = StartupManager.getInstance().runStartups(
					HeadlessUtils.createProgressMonitor());
			if (!startupStatus.isOK()) {
				Agent.getLogger().statusNotOK(startupStatus);								 					
				status.add(startupStatus);
				if (status.matches(IStatus.ERROR)) {
					return status;
				}
			}

			if (input != null) {
				ret = input.executeCommands(agent,
						2,
						new NullProgressMonitor());
				if (!ret.isOK()) {
					status.add(ret);
					if (status.matches(IStatus.ERROR)) {
						return status;
					}
				}
			}
		}

		// A repository connection error does not fail initialization. It is added as a top-level
		// warning, with details that depend on preferences.
		if (input == null || input.needAccessRepositoris()) {
			IStatus repositoryStatus = agent.getRepositoryGroupStatus(false,
					new NullProgressMonitor());
			if (repositoryStatus != null && !repositoryStatus.isOK()
					&& repositoryStatus.matches(IStatus.ERROR)) {
				// report top level as warning, but add specific as function of
				// preferences
				status.add(Statuses.WARNING.get(
						com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Repositories_Not_Connected,
						repositoryStatus.getMessage()));
				HeadlessUtils
						.addSpecificDisplayStatus(status,	repositoryStatus);
			}
		}

		return status;
	}

	/**
	 * Always asks initializeAgent to start the agent.
	 */
	private static IStatus initializeAgent(Agent agent, Input input) {
		return initializeAgent(agent, input, true);

	}

	public Agent getAgent() {
		return agent;
	}

	/**
	 * @param agent
	 *            the agent to set
	 */
	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	/**
	 * Errors and warnings are reported; OK and info statuses print nothing.
	 */
	private void printNotOKStatus(IStatus status) {
		if (StatusUtil.isErrorOrWarning(status)) {
			reportError(status, null);
		}
	}

	/**
	 * Looks the service up lazily and keeps the first one found. A missing context or missing
	 * service returns null, and the lookup is tried again on the next call.
	 */
	public ConsoleManagerService getConsoleManager() {
		if (consoleManagerService == null) {
			if (bundleContext == null) {
				bundleContext = Activator.getBundleContext();
			}
			if (bundleContext == null) {
				return null;
			}
			ServiceReference ref = bundleContext.getServiceReference(ConsoleManagerService.class.getName());
			if (ref != null) {
				consoleManagerService = (ConsoleManagerService) bundleContext.getService(ref);
			}
		}
		return consoleManagerService;
	}

	@Override
	protected int promptForDataLocation() {
		ConsoleManagerService consoleManager = getConsoleManager();
		if (consoleManager == null) {
			IStatus status = Statuses.ERROR.get(com.ibm.cic.agent.internal.core.Messages.ConsoleManager_ServiceNotFound);
			reportError(status, null);
			return 1;
		}
		return consoleManager.promptForDataLocation();
	}	
	

}
