/*
 * Parses the command line into the shared CmdLine.CL object, then runAgentNoStdout checks settings
 * and takes one path: a one-shot action (encrypt a string, save a credential), console, web or
 * server mode, a direct command such as a purge, updateAll, installAll or a command list, or a
 * response file loaded through Input. Most command paths end in run(IInput, String). If no agent
 * was set, it takes the Agent singleton and initializes it, which for old-style input means
 * before-start commands, start, startups, after-start commands and a repository check. It then
 * executes the input, handles reboot requests and stops the agent. Flags read once into fields are
 * used later by run and the purge helpers, and start maps the final status to an exit code or a
 * relaunch.
 */
package com.ibm.cic.agent.internal.application;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CommandExtensionManager;
import com.ibm.cic.agent.core.ICommandExtension;
import com.ibm.cic.agent.core.IHeadlessApplication;
import com.ibm.cic.agent.core.StartupManager;
import com.ibm.cic.agent.core.cmd.CmdInputBuilder;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.agent.core.utils.SaveCredentialUtils;
import com.ibm.cic.agent.internal.console.manager.ConManager;
import com.ibm.cic.agent.internal.console.manager.ConIOWeb;
import com.ibm.cic.common.core.api.utils.EncryptionUtils;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.core.volrepo.IDiskChangePrompter;
import com.ibm.cic.common.core.volrepo.IDiskInsertedValidator;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Top level class for running agent in headless mode.
 * 
 */
public class HeadlessApplication extends AAgentApplication implements IHeadlessApplication {

	/**
	 * Exception thrown when command line arguments are not properly specified.
	 *
	 */
	public static class HeadlessApplicationException extends CoreException {

		private static final long serialVersionUID = 8842555060411044814L;

		/**
		 * Constructs exception with specified detail message.
		 * 
		 * @param msg
		 *            The detail message to be used by the throwable object.
		 */
		public HeadlessApplicationException(String msg) {
			// Wraps the message in an ERROR status under the agent plug-in id, with code 0 and no
			// cause, so both constructors give callers an IStatus to inspect.
			this(new Status(IStatus.ERROR, Agent.PI_AGENT, 0, msg, null));
		}

		/**
		 * Constructs exception with specified status.
		 * 
		 * @param status
		 *            the status to be used by the throwable object
		 */
		public HeadlessApplicationException(IStatus status) {
			super(status);
		}
	}

	/**
	 * When null, run(IInput, String) takes Agent.getInstance(), initializes it, and stops and
	 * clears it afterwards; an agent given through setAgent is neither initialized nor stopped
	 * there.
	 */
	private Agent agent = null;
	/**
	 * The purge flags are set in runAgentNoStdout and cleared by run(IInput, String) once applied,
	 * so a later run on the same object does not purge again.
	 */
	private boolean purgeAgentAll = false;
	private boolean preservePrefs = false;
	private boolean purgeAgentData = false;
	private boolean validate = false;
	private boolean updateAll = false;
	private boolean modify = false;
	private boolean rollback = false;
	/**
	 * When non-null, the finally block of runAgentNoStdout zips agent data to this path on every
	 * path through it, early returns and caught exceptions included.
	 */
	private String agentDataDestinationFile = null;

	/**
	 * Default constructor
	 * 
	 */
	public HeadlessApplication() {
	}

	/**
	 * Required as part of implementing API as Eclipse IApplication
	 */
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		// The exit value from run goes through checkForRelaunch, which decides the value handed
		// back to the platform.
		return AgentRelaunch.getInstance().checkForRelaunch(run(args));
	}

	/**
	 * Main entry point of agent.
	 * 
	 * @param args -
	 *            command line arguments
	 * @return Integer value for exit status
	 */
	public Object run(String[] args) {
		final IStatus status = runAgent(args);
		Agent.getLogger().statusNotOK(status);
		// A pending relaunch takes priority over failure: even an ERROR status gives EXIT_RESTART
		// here.
		if (AgentRelaunch.getInstance().needsRelaunch()) {
			return IApplication.EXIT_RESTART;
		}
		// Only ERROR and CANCEL give exit code 1; WARNING and INFO still give EXIT_OK.
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			// disable stderr
			PlatformUtils.disableErrorOutput();

			return 1;
		}
		return IApplication.EXIT_OK;
	}
	
	/**
	 * Convenience method for running the headless application given an agent instance not started in headless mode.
	 */
	public static Object runHeadlessApplication(Agent agent, String[] args) {
		HeadlessApplication headlessApplication=new HeadlessApplication();
		// With the agent preset, run(IInput, String) uses it as is and leaves starting and
		// stopping it to the caller.
		headlessApplication.setAgent(agent);
		return headlessApplication.run(args);
	}
	
	/**
	 * Internal API for headless agent
	 */
	public static IStatus runHeadlessApplication(String[] args) {
		HeadlessApplication headlessApplication=new HeadlessApplication();
		// Unlike runAgent, this does not flush the agent's stdout buffer.
		return headlessApplication.runAgentNoStdout(args);
	}

	/**
	 * Execute agent tasks based on the command line arguments.
	 * 
	 * @param args
	 *            The command line arguments.
	 * 
	 * @return Returns a status representing the result of the agent tasks
	 *         processed.
	 */
	public IStatus runAgent(final String[] args) {
		IStatus s = runAgentNoStdout(args);
		Agent.getInstance().flushStdoutBuffer();
		return s;
	}

	private IStatus runAgentNoStdout(final String[] args) {
		// Fills the shared CmdLine.CL state that every later containsCommand and getParam1StrVal
		// call in this class reads, so it must come first.
		IStatus cmd_status = CmdLine.CL.loadCommandLineData(args);
		if (!cmd_status.isOK()) {
			reportError(cmd_status, null);
			return cmd_status;
		}

		// A non-null result means the common arguments settled the run, either done or failed, and
		// nothing else is processed.
		IStatus return_value = processCommonCommandLineArguments(); // Process
		// common
		// command
		// line
		// arguments
		// before
		// returning
		if (return_value != null) {
			return return_value;
		}

		IStatus accessRightsStatus = Agent.getAccessRightsStatus();
		if (!accessRightsStatus.isOK()) {
			printNotOKStatus(accessRightsStatus);
			// An access-rights WARNING is printed but the run continues; only ERROR stops it.
			if (accessRightsStatus.getSeverity() == IStatus.ERROR) {
				return accessRightsStatus;
			}
		}

		IStatus instanceAreaStatus = CicCommonSettings.setInstanceArea();

		if (!instanceAreaStatus.isOK()) {
			printNotOKStatus(instanceAreaStatus);
			return instanceAreaStatus;
		}

		String responseFile = CmdLine.CL.getResponseFile();
		String value = CmdLine.CL.getParam1StrVal("-log"); //$NON-NLS-1$
		File logfile = null;
		if (value != null) {
			logfile = new File(value);
		}
		purgeAgentAll = CmdLine.CL.containsCommand("-purgeAgentAll"); //$NON-NLS-1$
		purgeAgentData = CmdLine.CL.containsCommand("-purgeAgentData"); //$NON-NLS-1$
		preservePrefs = CmdLine.CL.containsCommand("-preservePreferences"); //$NON-NLS-1$
		validate = CmdLine.CL.containsCommand("-validate"); //$NON-NLS-1$
		// These command names carry no leading dash, unlike the options above.
		updateAll = CmdLine.CL.containsCommand("updateAll");
		modify = CmdLine.CL.containsCommand("modify"); //$NON-NLS-1$
		rollback = CmdLine.CL.containsCommand("rollback"); //$NON-NLS-1$
		CicCommonSettings.setIgnoreRepositoryDigest(CmdLine.CL.containsCommand("-ignoreRepositoryDigest")); //$NON-NLS-1$
		agentDataDestinationFile = CmdLine.CL.getParam1StrVal("exportInstallData"); //$NON-NLS-1$

		CicMultiStatus retStatus = Statuses.ST.createMultiStatus();
		try {

			// the password key must be set first before saving a credential
			value = CmdLine.CL.getParam1StrVal("-passwordKey"); //$NON-NLS-1$
			// The password key must be set before saveCredential below. A -passwordKey option
			// present with no value is rejected, because containsCommand is true while
			// getParam1StrVal returns null.
			if (value != null) {
				EncryptionUtils.setPasswordKey(value);
			} else if (CmdLine.CL.containsCommand("-passwordKey")) { //$NON-NLS-1$
				String msg = Messages.PasswordKey_KeyWasNotSetByTheUser;
				IStatus status = Statuses.ERROR.get(msg);
				reportError(status, null);
				retStatus.add(status);
				return retStatus;
			}

			value = CmdLine.CL.getParam1StrVal("encryptString"); //$NON-NLS-1$
			// Prints the encrypted, trimmed string and returns OK without touching the agent; the
			// finally block still runs any export.
			if (value != null) {
				value = value.trim();
				reportInfo(EncryptionUtils.encrypt(value));
				return Status.OK_STATUS;
			}

			if (CmdLine.CL.containsCommand("saveCredential")) { //$NON-NLS-1$
				// Its status is returned directly, not added to retStatus.
				IStatus rc = SaveCredentialUtils.save();
				return rc;
			}

			Agent.getInstance().setSkipInstall(CmdLine.CL.containsCommand("-skipInstall")); //$NON-NLS-1$

			IStatus agentInstallCheck = AgentInstall.getInstance().checkForAgentInstall();
			if (!agentInstallCheck.isOK()) {
				printNotOKStatus(agentInstallCheck);
				retStatus.add(agentInstallCheck);
				return retStatus;
			}

			// Returning OK here lets run() see the pending relaunch and return EXIT_RESTART.
			if (AgentRelaunch.getInstance().needsRelaunch()) {
				return Status.OK_STATUS;
			}

			// A headless run cannot wait for a disk swap, so any request for another disk fails at
			// once with an error status.
			DiskPrompter.INSTANCE.setPrompter(new IDiskChangePrompter() {
				public IStatus promptInsertDisk(IDiskInsertedValidator validator, ICicLocation rootDir,
				        String diskLabel, String diskSetId, int diskNum) {
					return Statuses.ERROR.get(
					        com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_MultipleDiscsNotSupported);
				}
			});

			IStatus status = Status.OK_STATUS;

			// Console and web modes hand control to ConManager with this object; web mode first
			// swaps in ConIOWeb as the console I/O.
			if (CmdLine.CL.isConsoleOrWebMode()) {
				if (CmdLine.CL.isWebMode())
					ConManager.setOverrideConIO(new ConIOWeb());
				status = ConManager.start(this);
				printNotOKStatus(status);
				return status;
			} else if (CmdLine.CL.isServerMode()) {
				// Server mode starts the "-server" extension if one is registered and returns OK
				// even when none is.
				ICommandExtension extension = CommandExtensionManager.INSTANCE
				        .getCommandExtension("-server"); //$NON-NLS-1$
				if (extension != null) {
					extension.start();
				}

				return status;
			}
			if (responseFile == null) {

				boolean installAll = CmdLine.CL.containsCommand("installAll");
				// Without a response file, at least one direct command must be present. The
				// exception is caught by the catch block below and reported through the
				// unhandled-exception message.
				if (!(purgeAgentData || purgeAgentAll || updateAll || installAll || agentDataDestinationFile != null || CmdInputBuilder.getCommandList() != null)) {
					
					throw new HeadlessApplicationException(
							com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Missing_Input_Argument);
				}


				// Precedence is purgeAgentAll, then purgeAgentData, updateAll, installAll, then
				// the command list. For example, -purgeAgentAll together with updateAll only
				// purges.
				if (purgeAgentAll) {
					status = purgeAll();
				} else if (purgeAgentData) {
					status = purgeData();
				} else if (updateAll) {
					
					// With -toolId imcl or iimcl and a built command list, the generic run
					// executes it; otherwise the dedicated UpdateAll command runs.
					boolean isNewCommandLine = "imcl".equals(CmdLine.CL.getParam1StrVal("-toolId")) || "iimcl".equals(CmdLine.CL.getParam1StrVal("-toolId")); //$NON-NLS-1$ $NON-NLS-2$
					if (isNewCommandLine && CmdInputBuilder.getCommandList() != null) {
						status = run(CmdInputBuilder.getCommandList(), CmdLine.CL.getParam1StrVal("-record"));  //$NON-NLS-1$ 							
					} else {
						status = updateAll();
					}
				} else if (installAll) {
					
					// Same choice as for updateAll: the command list runs only for the imcl or
					// iimcl tool ids.
					boolean isNewCommandLine = "imcl".equals(CmdLine.CL.getParam1StrVal("-toolId")) || "iimcl".equals(CmdLine.CL.getParam1StrVal("-toolId")); //$NON-NLS-1$ $NON-NLS-2$
					if (isNewCommandLine && CmdInputBuilder.getCommandList() != null) {
						status = run(CmdInputBuilder.getCommandList(), CmdLine.CL.getParam1StrVal("-record"));  //$NON-NLS-1$ 							
					} else {
						status = installAll();
					}
				} else if (CmdInputBuilder.getCommandList() != null) {
					
					if (this.modify) {
						String addFeatures = CmdLine.CL.getParam1StrVal("-addFeatures"); //$NON-NLS-1$
						String removeFeatures = CmdLine.CL.getParam1StrVal("-removeFeatures"); //$NON-NLS-1$
						// Since && binds tighter than ||, this fails when either list is present
						// but blank, e.g. -addFeatures " ".
						if (addFeatures != null && addFeatures.trim().length() == 0 || removeFeatures != null
						        && removeFeatures.trim().length() == 0) {
							status = Statuses.ERROR.get(
							        com.ibm.cic.agent.internal.core.Messages.Cmd_modify_noFeatureListError);
						} else if (!AgentUtil.isExclusiveLists(addFeatures, removeFeatures)) {
							status = Statuses.ERROR.get(
							        com.ibm.cic.agent.internal.core.Messages.Cmd_modify_duplicatedFeaturesError);
						}
					}
					// Still OK unless a modify check above set an error, so the command list never
					// runs after a bad feature list.
					if (status.isOK()) {
						boolean skipInstallMode = Agent.getInstance().isSkipInstall();
						
						String recordFile = CmdLine.CL.getParam1StrVal("-record"); //$NON-NLS-1$
						status = run(CmdInputBuilder.getCommandList(), recordFile);
						// A failed modify or rollback run with -skipInstall and -record deletes
						// the record file, so it does not survive the failed run.
						if (!status.isOK() && (modify || rollback) && skipInstallMode && recordFile != null) {
							FileUtil.delete(new File(recordFile));
						}
					}
				}

				if (logfile != null) {
					// Records the log for every branch of this path, purges included.
					new Input().recordLog(logfile, status);
				}
				// Both returns give retStatus, which holds nothing and so reads OK when the
				// command succeeded.
				if (!status.isOK()) {
					retStatus.add(status);
					reportError(status, null);
					return retStatus;
				}
				return retStatus;
			}
			// The response-file path; runAndReport prints a non-OK result itself.
			status = runAndReport(responseFile, logfile, CmdLine.CL.getParam1StrVal("-record")); //$NON-NLS-1$
			if (!status.isOK()) {
				retStatus.add(status);
				return retStatus;
			}

		} catch (Throwable e) {
			// Any Throwable, including the missing-input exception above, becomes an ERROR status
			// that is reported, logged and added.
			IStatus status = Statuses.ERROR.get(e,
			        com.ibm.cic.agent.internal.core.Messages.Unhandled_Exception_Detected);
			reportError(status, null);
			Agent.getLogger().status(status);
			retStatus.add(status);
		} finally {
			// export agent data
			if (agentDataDestinationFile != null) {
				// A null export status is skipped; otherwise it joins the result even after
				// earlier failures.
				IStatus exportStatus = AgentUtil.zipAgentAppData(agentDataDestinationFile, createProgressMonitor());
				if (exportStatus != null) {
					retStatus.add(exportStatus);
				}
			}
		}
		return retStatus;
	}

	/**
	 * Loads the response file, then substitutes variables, then runs it, each step only while no
	 * ERROR has been collected. A command list given alongside the file only yields a warning.
	 */
	private IStatus run(String inputFile, File logfile, String recordFile) {
		Input input = new Input(logfile);
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		if (CmdInputBuilder.getCommandList() != null) {
			status.add(new Status(IStatus.WARNING, Agent.PI_AGENT,
			        com.ibm.cic.agent.internal.core.Messages.CommandsFromInputFileWarning));
		}
		status.add(input.load(inputFile));
		// the file's variables replace their ${name} references before anything runs
		if (status.getSeverity() != IStatus.ERROR) {
			status.add(input.substituteVariables(null));
		}
		if (status.getSeverity() != IStatus.ERROR) {
			status.add(run(input, recordFile));
		}
		if (logfile != null) {
			// The log records the combined status whether or not the run succeeded.
			input.recordLog(logfile, status);
		}
		return status;
	}

	/**
	 * Run commands from an input script.
	 * 
	 * @param inputFile
	 *            the name of the input script
	 * @param logfile
	 *            the name of the log file on which to log output and error
	 *            messages, or <code>null</code> if only to report the errors
	 *            but not to record them in the log file.
	 * 
	 * @return a status object with severity indicating 1) <code>OK</code> if no
	 *         commands were executed, or 2) the most severe severity of the
	 *         status objects returned by the commands executed.
	 */
	private IStatus runAndReport(String inputFile, File logfile, String recordFile) {
		IStatus status = run(inputFile, logfile, recordFile);
		printNotOKStatus(status);
		return status;
	}

	private IStatus purgeData() {
		// Works on the Agent singleton directly, without the initialize and stop steps used by
		// updateAll and installAll.
		IStatus retVal = Agent.getInstance().purgeAgentData();
		return retVal;
	}

	private IStatus purgeAll() {
		IStatus retVal = Agent.getInstance().purgeAll(preservePrefs);
		return retVal;
	}

	private IStatus updateAll() {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		// Initializes with no input, so the old-style path applies: preferences, start, startups
		// and the repository check. The finally block stops the agent even on the early return.
		Agent newAgent = Agent.getInstance();
		try {
			status.add(initializeAgent(newAgent, null));
			if (!status.isOK()) {
				return status;
			}
			IUpdateAllCommand updateCommand = CommandFactory.createUpdateAllCommand();
			status.add(updateCommand.execute(newAgent, createProgressMonitor()));
		} finally {
			newAgent.stop();
		}
		return status;
	}

	private IStatus installAll() {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		Agent newAgent = Agent.getInstance();
		try {
			status.add(initializeAgent(newAgent, null));
			if (!status.isOK()) {
				return status;
			}
			IInstallAllCommand installCommand = CommandFactory.createInstallAllCommand();
			// Passes whether -acceptLicense was given on the command line to the install command.
			installCommand.setAcceptLicense(CmdLine.CL.containsCommand("-acceptLicense")); //$NON-NLS-1$
			status.add(installCommand.execute(newAgent, createProgressMonitor()));
		} finally {
			newAgent.stop();
		}
		return status;
	}

	/**
	 * Run an input object.
	 * 
	 * @param input
	 *            the object containing commands to execute
	 * 
	 * @return a status object with severity indicating 1) <code>OK</code> if no
	 *         commands were executed, or 2) the most severe severity of the
	 *         status objects returned by the commands executed.
	 */
	public IStatus run(IInput input, String recordFile) {
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		boolean noPersist = false;
		boolean agentCreated = false;
		// Records whether the agent was obtained here, which decides who initializes and stops it.
		if (agent == null) {
			agent = Agent.getInstance();
			agentCreated = true;
		}          

		try {

			if (agentCreated) {
				// During a purge the agent is initialized but not started, because the purge runs
				// on it instead.
				status.add(initializeAgent(agent, input, !(purgeAgentAll || purgeAgentData)));
			}
			if (status.getSeverity() != IStatus.ERROR) {

				if (purgeAgentAll) {
					// Flags are cleared so a later call does not purge again, and noPersist keeps
					// stop from saving state after the purge.
					purgeAgentAll = false;
					purgeAgentData = false;
					status.add(agent.purgeAll(preservePrefs));
					preservePrefs = false;
					noPersist = true;
				} else if (purgeAgentData) {
					purgeAgentData = false;
					status.add(agent.purgeAgentData());
					noPersist = true;
				} else {
					input.isEmpty();
				}
			}

			if (status.getSeverity() != IStatus.ERROR) {
				// Validation and record mode must be set on the agent before the input executes.
				agent.setValidating(validate);
				if (recordFile != null) {
					agent.setRecordMode(recordFile);
				}
				// New-format input executes itself; old-format input runs its commands against
				// this agent with a console or null monitor.
				if (input.isNewFormat()) {
					status.add(input.execute());
				} else {
					status.add(input.executeCommands(agent, 12, createProgressMonitor()));
				}

				// shouldRebootNow reboots the machine right away; a reboot only requested for
				// later gives just a message.
				if (RebootRequest.shouldRebootNow()) {

					if (CmdLine.CL.containsCommand("-showVerboseProgress")) { //$NON-NLS-1$
						this.reportInfo(com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_rebootingNow);
					}

					PlatformUtils.reboot();
				} else if (RebootRequest.isSet()) {
					this.reportInfo(com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_needToReboot);
				}
			}
		} finally {
			if (agentCreated) {
				// Stops only an agent created here, without persisting after a purge, and clears
				// the field so the next run takes and initializes the agent again.
				agent.stop(noPersist);
				agent = null;
			}					            
		}
		return status;
	}

	public static IProgressMonitor createProgressMonitor() {
		IProgressMonitor monitor;
		// -showVerboseProgress wins over -showProgress and -consoleMode; with none of them,
		// progress is discarded by a NullProgressMonitor.
		if (CmdLine.CL.containsCommand("-showVerboseProgress")) { //$NON-NLS-1$
			monitor = ConsoleProgressMonitor.createVerboseMonitor();
		} else if (CmdLine.CL.containsCommand("-showProgress") //$NON-NLS-1$
		        || CmdLine.CL.containsCommand("-consoleMode")) { //$NON-NLS-1$
			monitor = ConsoleProgressMonitor.createMonitor();
		} else {
			monitor = new NullProgressMonitor();
		}
		return monitor;
	}

	/**
	 * For cases where you cannot create the agent programatically and must give
	 * it a file name.
	 * 
	 * @param inputFile
	 *            the response file that specifies the agent configuration.
	 * 
	 * @return a loaded and ready-to-run agent.
	 */
	public static Agent createAgent(File inputFile) throws CoreException {
		Input input = new Input();
		// An ERROR from loading the file is thrown as a CoreException before any agent work
		// begins.
		StatusUtil.throwIfError(input.load(inputFile));
		return createAgent(input);
	}

	private static Agent createAgent(Input input) throws CoreException {
		Agent agent = Agent.getInstance();
		// Initializes with startAgent true and throws if the result is an ERROR.
		StatusUtil.throwIfError(initializeAgent(agent, input));
		return agent;
	}

	public static IStatus initializeAgent(Agent agent, IInput input, boolean startAgent) {
		// New-format input initializes the agent through its own response; null or old-style input
		// takes the path below.
		if (input != null && input.isNewFormat()) {
			return input.getResponse().initiallizeAgent(agent, startAgent);
		}

		return initializeAgentOld(agent, input, startAgent);

	}

	/**
	 * only old style
	 */
	private static IStatus initializeAgentOld(Agent agent, IInput input, boolean startAgent) {
		CicMultiStatus status = Statuses.ST.createMultiStatus();

		// Prevent SWT unless the UI needs it
		agent.setSilentMode(true);
		// Preferences are initialized before the input's settings and commands are applied to the
		// agent.
		agent.initializeAgentPreferences();
		
		if (input != null) {
			agent.setCleanTemporaryMode(input.isCleanMode(), input.isTemporaryMode());
			// A reboot-later request in the input is recorded globally in RebootRequest.
			if (input.isRebootLater()) {
				RebootRequest.setRebootLater();
			}
		}

		if (input != null) {
			// Before-start commands run first; any non-OK result is kept, but only an ERROR
			// prevents the start.
			IStatus ret = input.executeCommands(agent, 
					1 /* before start */, new NullProgressMonitor());
			if (!ret.isOK()) {
				status.add(ret);
			}
		}

		if (status.getSeverity() != IStatus.ERROR) {
			if (startAgent) {
				{
					// A failed start is added, yet startups below still run; only the after-start
					// commands check for ERROR again.
					IStatus ret = agent.start();
					if (!ret.isOK()) {
						status.add(ret);
					}
				}

				IStatus startupStatus = StartupManager.getInstance().runStartups(createProgressMonitor());
				if (!startupStatus.isOK()) {
					Agent.getLogger().statusNotOK(startupStatus);
					status.add(startupStatus);
				}

				if (input != null && status.getSeverity() != IStatus.ERROR) {
					IStatus ret = input.executeCommands(agent,
							2 /* After start */, new NullProgressMonitor());
					if (!ret.isOK()) {
						status.add(ret);
					}
				}
			}
		}

		// The repository check runs when there is no input or the input needs repositories, even
		// after earlier errors.
		if (input == null || input.needAccessRepositoris()) {

			IStatus repositoryStatus = agent.getRepositoryGroupStatus(false, new NullProgressMonitor());

			// An ERROR from the repositories is downgraded to a warning carrying its message, so a
			// missing connection does not block the run.
			if (repositoryStatus != null && !repositoryStatus.isOK() && repositoryStatus.getSeverity() == IStatus.ERROR) {
				status.add(Statuses.WARNING.get(
				        com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Repositories_Not_Connected,
				        new Object[] { repositoryStatus.getMessage() }));
				addSpecificDisplayStatus(status, repositoryStatus);
			}
		}

		return status;
	}

	/**
	 * Checks only the direct children of the group status and adds those that prove to be known
	 * invalid locations, recoded to WARNING.
	 */
	public static void addSpecificDisplayStatus(CicMultiStatus ms, IStatus groupStatus) {
		IStatus[] c = groupStatus.getChildren();
		for (int i = 0; i < c.length; i++) {
			IStatus status = c[i];
			RepositoryStatus.StatusAndErrorType displayStatus = RepositoryStatus
			        .getDisplayStatusForCanAddExisting(status.getMessage(), status);
			if (displayStatus.isKnownInvalidLocation()) {
				ms.add(MultiStatusUtil.recodeLevel(displayStatus, IStatus.WARNING));
			}
		}
	}

	private static IStatus initializeAgent(Agent agent, Input input) {
		// Shorthand for initializing with the agent started.
		return initializeAgent(agent, input, true);
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	private void printNotOKStatus(IStatus status) {
		// Reports only errors and warnings, so OK and INFO statuses stay silent.
		if (StatusUtil.isErrorOrWarning(status)) {
			reportError(status, null);
		}
	}

}
