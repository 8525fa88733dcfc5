/*
 * Reads the headless command-line arguments and picks one action. It can initialize agent data
 * from a location, run a purge, update-all or install-all without an input file, or load one input
 * file (or each file of a directory) and run its commands against the agent. Input commands run in
 * three phases: 1 before the agent starts, 2 after a successful start, 3 after purge handling. The
 * purge flags and the agent field are instance state shared by argument parsing and run(Input,
 * String). The final status is printed as an indented tree and mapped to an exit code.
 */
package com.ibm.cic.agent.internal.application;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IInstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

public class HeadlessApplication implements IPlatformRunnable {

	/**
	 * When null, run(Input, String) takes Agent.getInstance(), then stops it and resets this field
	 * afterwards. An agent set through setAgent is used but never stopped there.
	 */
	private Agent agent = null;
	private boolean purgeAgentAll = false;
	private boolean preservePrefs = false;
	private boolean purgeAgentData = false;
	private boolean validate = false;
	private boolean updateAll = false;
	private boolean installAll = false;

	public static class HeadlessApplicationException extends CoreException {
		private static final long serialVersionUID = 8842555060411044814L;

		public HeadlessApplicationException(String msg) {
			// Wraps the message in an ERROR status for plugin Agent.PI_AGENT with code IStatus.OK
			// and no exception.
			this(new Status(IStatus.ERROR, Agent.PI_AGENT, IStatus.OK, msg, null));
		}

		public HeadlessApplicationException(IStatus status) {
			super(status);
		}

	}

	public final static String INPUT_FILE_ARG = "-input";
	public final static String LOG_FILE_ARG = "-log";

	/** Indicates the agent should be in record mode. */
	public final static String RECORD_FILE_ARG = "-record";

	public final static String UPDATEALL_ARG = "-updateAll";
	public final static String INSTALLALL_ARG = "-installAll";

	private static final String INDENT = "  ";

	@Override
	public Object run(Object arguments) {
		IStatus status = runAgent(arguments);
		// The restart check comes before the status check, so a requested restart wins even when
		// the run failed. Any other non-OK status gives exit code 1.
		if (Agent.getInstance().isNeedRestart()) {
			return IPlatformRunnable.EXIT_RESTART;
		}
		if (status.isOK()) {
			return IPlatformRunnable.EXIT_OK;
		}
		return new Integer(1);
	}

	public IStatus runAgent(Object arguments) {
		String[] args = (String[]) null;
		if (arguments instanceof String[])
			args = (String[]) arguments;

		File file = null;
		File logfile = null;
		File initialAgentMetadataLocation = null;
		String recordFile = null;

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Option names match in any case. The value after an option is read from args
				// unchanged, so file paths keep their case. Unknown arguments are skipped without
				// any message.
				String arg = args[i].toLowerCase();
				if (INPUT_FILE_ARG.equalsIgnoreCase(arg)) {
					// An option that needs a value is ignored when it is the last argument, and i
					// is not advanced.
					if (args.length > i + 1) {
						file = new File(args[i + 1]);
						i++;
					}
				}
				else if (LOG_FILE_ARG.equalsIgnoreCase(arg)) {
					if (args.length > i + 1) {
						logfile = new File(args[i + 1]);
						i++;
					}
				}
				else if ("-initializeAgentData"
						.equalsIgnoreCase(arg)) {
					if (args.length > i + 1) {
						initialAgentMetadataLocation = new File(args[i + 1]);
						i++;
					}
				}
				else if ("-purgeAgentAll"
						.equalsIgnoreCase(arg)) {
					purgeAgentAll = true;
				}
				else if ("-preservePreferences"
						.equalsIgnoreCase(arg)) {
					preservePrefs = true;
				}
				else if ("-purgeAgentData"
						.equalsIgnoreCase(arg)) {
					purgeAgentData = true;
				}
				else if ("-validate"
						.equalsIgnoreCase(arg)) {
					validate = true;
				}
				else if ((UPDATEALL_ARG).equalsIgnoreCase(arg)) {
					updateAll = true;
				}
				else if (INSTALLALL_ARG.equalsIgnoreCase(arg)) {
					installAll = true;
				}
				else if ("-isAdmin"
						.equalsIgnoreCase(arg)) {
					// This is the only place in this class that turns the administrator setting
					// on. The check below reads it back and rejects the run unless it was set,
					// here or elsewhere.
					CicCommonSettings.setIsAdministrator(true);
				}
				else if (RECORD_FILE_ARG
						.equalsIgnoreCase(arg)) {
					if (args.length > i + 1) {
						recordFile = args[i + 1];
						i++;
					}
				}
				else if ("-dataLocation"
						.equalsIgnoreCase(arg)) {
					if (args.length > i + 1) {
						// i is advanced first, so args[i] is the value that follows -dataLocation,
						// the same as args[i + 1] in the other branches.
						i++;
						CicCommonSettings.setApplicationDataLocation(args[i]);
					}
				}
			}
		}

		// fail fast if not in admin
		if (!CicCommonSettings.isAdministrator()) {
			// The run stops before any agent work, with the message printed and returned as an
			// ERROR status.
			final String msg = Messages.CommonSettings_Error_NoAdministratorPrivileges;
			printMessage(msg);
			return createStatus(IStatus.ERROR, msg);
		}

		try {
			IStatus status = Status.OK_STATUS;

			// -initializeAgentData takes precedence over every other option, including -input.
			if (initialAgentMetadataLocation != null) {
				return Agent.getInstance().initializeAgentData(
						initialAgentMetadataLocation);
			}
			else if (file == null) {
				if (!(purgeAgentData||purgeAgentAll||updateAll||installAll)) {
					//No (valid) file given
					throw new HeadlessApplicationException(
							com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Missing_Input_Argument);
				}
				// The flags are tested in this fixed order and only the first one set runs. For
				// example, -purgeAgentData -updateAll runs only purgeData.
				if (purgeAgentAll) {
					status = purgeAll();
				}
				else if (purgeAgentData) {
					status = purgeData();
				}
				else if (updateAll) {
					status = updateAll();
				}
				else if (installAll) {
					status = this.installAll();
				}
			}
			else if (file.isDirectory()) {
				// Files run in listing order and the first one that succeeds ends the loop; the
				// order is whatever listFiles returns. Subdirectories are skipped, and if every
				// file fails the status of the last failure is returned.
				File[] children = file.listFiles();
				for (int i = 0; i < children.length; i++) {
					if (children[i].isFile()) {
						status = runAndReport(children[i], logfile, recordFile);
						if (status.isOK()) {
							return status;
						}
					}
				}
				return status;
			}
			else {
				// A failure is returned at once. A success falls through to the OK_STATUS return
				// at the end.
				status = runAndReport(file, logfile, recordFile);
				if (!status.isOK()) {
					return status;
				}
			}
		}
		catch (Throwable e) {
			// Any throwable from the branches above, including the missing-input exception,
			// becomes an ERROR status carrying its message.
			System.err.println(e.getMessage());
			return createStatus(IStatus.ERROR, e.getMessage());
		}

		return Status.OK_STATUS;
	}

	private IStatus run(File inputFile, File logfile, String recordFile)
			throws IOException, SAXException, ParserConfigurationException {
		// The log file goes to Input before loading. The loaded commands then run through
		// run(Input, String), which reads the instance flags.
		Input input = new Input(logfile);
		input.load(inputFile);
		return run(input, recordFile);
	}

	/**
	 * Prints the status tree of a completed run. IO, SAX and parser-configuration failures become
	 * printed ERROR statuses naming the file. Only unexpected throwables also print a stack trace.
	 */
	private IStatus runAndReport(File inputFile, File logfile, String recordFile) {
		try {
			IStatus status = run(inputFile, logfile, recordFile);
			this.printStatus(status, 0);
			return status;
		}
		catch (IOException e) {
			String msg = NLS.bind(
					com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Error_Reading, inputFile,
					e.getMessage());
			printMessage(msg);
			return createStatus(IStatus.ERROR, msg);
		}
		catch (SAXException e) {
			String msg = NLS.bind(
					com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Error_Parsing, inputFile,
					e.getMessage());
			printMessage(msg);
			return createStatus(IStatus.ERROR, msg);
		}
		catch (ParserConfigurationException e) {
			String msg = NLS.bind(
					com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Error_Parsing, inputFile,
					e.getMessage());
			printMessage(msg);
			return createStatus(IStatus.ERROR, msg);
		}
		catch (Throwable e) {
			String msg = NLS
					.bind(
							com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_Unexpected_Exception_While_Processing,
							inputFile);
			e.printStackTrace();
			printMessage(msg);
			return createStatus(IStatus.ERROR, msg);
		}
	}

	private IStatus purgeData() {
		return Agent.getInstance().purgeAgentData();
	}

	private IStatus purgeAll() {
		return Agent.getInstance().purgeAll(preservePrefs);
	}

	private IStatus updateAll() {
		final MultiStatus status = new MultiStatus();
		Agent newAgent = Agent.getInstance();

		// No input is passed, so initialization only sets up preferences and starts the agent,
		// with no command phases. On failure it returns without calling stop.
		status.add(initializeAgent(newAgent, null));
		if (!status.isOK()) {
			return status;
		}
		final IUpdateAllCommand updateCommand = CommandFactory
				.createUpdateAllCommand();
		status.add(updateCommand.execute(newAgent));
		newAgent.stop();
		return status;
	}

	private IStatus installAll() {
		final MultiStatus status = new MultiStatus();
		Agent newAgent = Agent.getInstance();

		// Same sequence as updateAll, but the command executed is the install-all command.
		status.add(initializeAgent(newAgent, null));
		if (!status.isOK()) {
			return status;
		}
		IInstallAllCommand installCommand = CommandFactory
				.createInstallAllCommand();
		status.add(installCommand.execute(newAgent));
		newAgent.stop();
		return status;
	}

	/**
	 * Initializes the agent, then performs the requested purge or executes the
	 * commands of the input. The agent is stopped before returning if it was
	 * created here.
	 */
	private IStatus run(Input input, String recordFile) {
		final MultiStatus status = new MultiStatus();

		boolean noPersist = false;

		boolean agentCreated = false;
		if (agent == null) {
			agent = Agent.getInstance();
			agentCreated = true;
		}

		// When a purge is requested, startAgent is false, so only phase-1 commands run and the
		// agent is not started before the purge.
		status.add(initializeAgent(agent, input, !( purgeAgentAll || purgeAgentData)));

		if (status.isOK()) {
			if (purgeAgentAll) {
				// Both purge flags are cleared, so later files in a directory run do not purge
				// again. purgeAgentAll wins when both are set.
				purgeAgentAll = false;
				purgeAgentData = false;
				status.add(agent.purgeAll(preservePrefs));
				//once we purge the prefs don't try to persist
				preservePrefs = false;
				// noPersist is passed to agent.stop at the end.
				noPersist = true;

			}
			else if (purgeAgentData) {
				purgeAgentData = false;
				status.add(agent.purgeAgentData());
				noPersist = true;
			}
			else {
				//check that we have at least one command to execute
				if (input.isEmpty()) {
					status
							.add(createStatus(
									IStatus.ERROR,
									com.ibm.cic.agent.internal.core.Messages.HeadlessApplication_No_Command_Specified));
				}
			}
		}

		// Phase-3 commands run only if initialization, any purge and the empty-input check all
		// produced an OK status.
		if (status.isOK()) {
			agent.setValidating(validate);

			if (recordFile != null) {
				agent.setRecordMode(true, recordFile);
			}

			status.add(input.executeCommands(agent, 3));
		}

		// need to do this after all commands have been executed so they are in the prefs
		// don't save if we are in clean mode
		if (!agent.isCleanMode()) {
			// Preferences are saved even when earlier steps failed; only clean mode skips the
			// save.
			CicPreferenceManager.getInstance().getCurrentPreferenceHandler()
					.save();
		}

		if (agentCreated) {
			// Only an agent obtained by this call is stopped, so one supplied through setAgent
			// stays running.
			agent.stop(noPersist);
			agent = null;
		}

		return status;
	}

	/**
	 * Creates and initializes the agent using the (command) input file.
	 * 
	 * @param inputFile
	 *            the input file to load
	 * @return an initialized agent
	 * @throws CoreException
	 *             if one or more commands in the input file did not execute
	 *             successfully.
	 * @throws SAXException
	 *             if one or more XML elements are ill-formed.
	 * @throws IOException
	 *             if an XML file could not be read.
	 */
	public static Agent createAgent(File inputFile) throws Exception {
		Input input = new Input();
		input.load(inputFile);
		return createAgent(input);
	}

	private static Agent createAgent(Input input) throws Exception {
		Agent agent = Agent.getInstance();
		IStatus status = initializeAgent(agent, input);
		if (status.isOK()) {
			return agent;
		}
		throw new CoreException(status);
	}

	/**
	 * Steps run in this order: preferences, clean mode from the input, phase 1, then, if
	 * startAgent, start and phase 2. Phase 2 runs only when the start succeeded. The first failing
	 * status is returned unchanged.
	 */
	private static IStatus initializeAgent(Agent agent, Input input, boolean startAgent) {
		IStatus status = Status.OK_STATUS;

		agent.initializeAgentPreferences();

		if (input != null) {
			agent.setCleanMode(input.isCleanMode());
		}

		if (input != null) {
			status = input.executeCommands(agent, 1);
		}

		if (!status.isOK()) {
			return status;
		}

		if( startAgent ) {
		status = agent.start();
		if (input != null) {
			if (status.isOK()) {
				status = input.executeCommands(agent, 2);
			}
		}
		}
		return status;
	}

	private static IStatus initializeAgent(Agent agent, Input input) {
		// The public createAgent path always starts the agent and runs all startup phases.
		return initializeAgent(agent, input, true);
	}

	private void printMessage(String message) {
		printMessage(message, 0);
	}

	private void printMessage(String message, int indent) {
		// Each indent level prints the two-space INDENT once before the message.
		for (int i = 0; i < indent; i++) {
			System.out.print(INDENT);
		}
		System.out.println(message);
	}

	private void printStatus(IStatus status, int indent) {
		String message = status.getMessage();
		// Children go one level deeper only when this status printed a message. For example, the
		// children of a MultiStatus with an empty message print at the same indent as the parent
		// would have.
		if (message != null && message.length() > 0) {
			printMessage(message, indent);
			indent++;
		}
		IStatus[] children = status.getChildren();
		for (int i = 0; i < children.length; i++) {
			printStatus(children[i], indent);
		}
	}

	private IStatus createStatus(int severity, String msg) {
		// Builds a status for plugin Agent.PI_AGENT with code IStatus.OK and no exception, using
		// the severity given.
		return new Status(severity, Agent.PI_AGENT, IStatus.OK, msg, null);
	}

	/**
	 * @return Returns the agent.
	 */
	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}
}
