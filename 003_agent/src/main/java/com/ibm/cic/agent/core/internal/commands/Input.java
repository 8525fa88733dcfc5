/*
 * Holds an agent input document as an ordered list of commands, and runs those commands. The load
 * methods read XML from a file, URL or stream through InputParser, apply -installationDirectory to
 * install offerings, and register each top-level element as a command bound back to this input.
 * substituteVariables then runs the execution-point-16 commands of a command-line input and of
 * this input, validates the collected variables, and rewrites attribute values across the element
 * tree. executeCommands selects commands by execution-point bitmask, runs them under a weighted
 * progress monitor and can write an XML result log. Saving writes either the document root's
 * children or the agent-input format.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.IAcceptLicenseCommand;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IImportCommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.IModifyCommand;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.core.internal.headless.IProfileCommand;
import com.ibm.cic.agent.core.internal.headless.IRollbackCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateCommand;
import com.ibm.cic.agent.core.internal.headless.IVariablesCommand;
import com.ibm.cic.agent.core.internal.response.IDocumentRoot;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.ICicStatus;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusFormatter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.XMLWriter;
import com.ibm.cic.common.downloads.ContentInfo;
import com.ibm.cic.common.downloads.DownloadUtil;
import com.ibm.cic.common.downloads.IDownloadSession;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.logging.UidUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

public class Input implements IInput {

	private static final Logger logger = Logger.getLogger(Input.class);

	/**
	 * Commands in load and add order; execution, saving and every typed getter keep this order.
	 */
	private final List<ICommand> commandList = new ArrayList<>();
	/**
	 * When null, executeCommands writes no result log.
	 */
	private final File logfile;
	/**
	 * Root of the parsed tree, null until a parse succeeds; the mode getters read their attributes
	 * from it.
	 */
	private XMLElement xmlElement = null;
	/**
	 * These flags latch: once a getter has read true from the loaded attributes, it no longer
	 * reads them. A setter can store false, but the next get reads the attribute again and may
	 * turn the flag back to true.
	 */
	private boolean isCleanMode = false;
	private boolean isTemporaryMode = false;
	private boolean isRebootLater = false;
	private boolean isAcceptLicense = false;
	private File inputFile = null;
	private String inputFilePath = null;
	private InputStream inputStream = null;
	/**
	 * Fixed at 1, so isNewFormat, which tests getFileFormat for 2, reports false here.
	 */
	private final int fileFormat = 1;
	/**
	 * Set together with response in setDocumentRoot: response is non-null exactly when a document
	 * root has been set there.
	 */
	private IDocumentRoot documentRoot;
	private Response response;
	private boolean isAgentRepoSkipped = false;
	/**
	 * Collects variables from the command line and from this input's own variables commands, and
	 * performs the ${}-style substitution.
	 */
	private final InputVariableSubstitution variables = new InputVariableSubstitution();

	public Input() {
		// No log file, so executeCommands records no result.
		this(null);
	}

	/**
	 * @param logfile
	 *            location to save the command execution log
	 */
	public Input(File logfile) {
		this.logfile = logfile;
	}

	@Override
	public String toString() {
		if (commandList.size() == 0) {
			return "<empty>"; //$NON-NLS-1$
		}

		// Joins each command's toString with no separator.
		StringBuffer sb = new StringBuffer();
		for (ICommand iCommand : commandList) {
			sb.append(iCommand);
		}
		return sb.toString();
	}

	@Override
	public IStatus load(InputStream stream) {
		IStatus ret = Status.OK_STATUS;
		try {
			CicMultiStatus status = Statuses.ST.createMultiStatus();
			// Kept so getInputFilePath can fall back on the stream's toString when no file or path
			// is known.
			inputStream = stream;
			// The path is read before parsing, so a path set by load(File) or load(String) can
			// name the source in parse messages.
			xmlElement = new InputParser(getInputFilePath()).parse(inputStream, InputModel.getRootRule(), status);
			if (CmdLine.CL.containsCommand("-acceptLicense")) { //$NON-NLS-1$
				//filter out license deprecated warning
				CicMultiStatus filteredStatus = Statuses.ST.createMultiStatus();
				// getLeaves flattens nested statuses, so the filtered result is flat. It drops
				// only warnings whose message contains the acceptLicense deprecation text and
				// keeps everything else.
				for (IStatus childStatus : status.getLeaves()) {
					if (childStatus.getSeverity() != IStatus.WARNING || !childStatus.getMessage().contains(Messages.InputModel_acceptLicenseDeprecated)) {
						filteredStatus.add(childStatus);
					}
				}
				status = filteredStatus;
			}
			if (xmlElement != null) {
				// Edits the parsed tree in place; the commands are these same child elements, so
				// they see the added installLocation.
				handleInstallationDirectoryOption();
				for (XMLElement child : xmlElement.children()) {
					// The root rule must produce only ICommand children, because the cast's
					// ClassCastException is not among the caught exceptions.
					ICommand command = (ICommand) child;
					command.setInput(this);
					// addCommand also pushes the current accept-license state into license-aware
					// commands.
					addCommand(command);
				}
			} else {
				status.add(Statuses.ERROR.get(Messages.Input_NoValidCommandFound));
			}
			if (!status.isOK()) {
				ret = status;
			}
		} catch (SAXException e) {
			// SAX errors keep only the message; the other two failures also attach the exception.
			ret = Statuses.ERROR.get(e.getMessage());
		} catch (ParserConfigurationException e) {
			ret = Statuses.ERROR.get(e, e.getMessage());
		} catch (IOException e) {
			ret = Statuses.ERROR.get(e, e.getMessage());
		}
		// Only errors, cancels or a missing tree get the "failed to read" wrapper. For example, a
		// parse that yields only a warning returns that warning status unwrapped, and the commands
		// are still loaded.
		if (StatusUtil.isErrorOrCancel(ret) || xmlElement == null) {
			ret = createErrorStatus(ret);
		}
		return ret;
	}

	/*
	 * Applies -installationDirectory to the offerings of install commands that
	 * define neither an install location nor a profile.
	 */
	private void handleInstallationDirectoryOption() {
		String installDir = CmdLine.CL.getInstallationDirectory();
		if (installDir == null)
			return;
		for (XMLElement child : xmlElement.children()) {
			if (child instanceof InstallCommand) {
				for (XMLElement element : child.children()) {
					// Only offering elements directly under an install command are touched. An
					// offering with installLocation="/opt/a" or a profile attribute keeps it; a
					// bare offering gets the command-line directory.
					if ("offering".equals(element.getName()) //$NON-NLS-1$
							&& element.getAttribute("installLocation") == null //$NON-NLS-1$
							&& element.getAttribute("profile") == null) { //$NON-NLS-1$
						element.addAttribute("installLocation", installDir); //$NON-NLS-1$
					}
				}
			}
		}
	}

	@Override
	public IStatus substituteVariables(IInput cmdVarInput) {
		// Four steps, each skipped once an error has been collected; warnings let the later steps
		// run.
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		if (cmdVarInput != null)
			status.add(addCommandLineVars(cmdVarInput));

		if (!StatusUtil.isError(status))
			status.add(executeCommands(Agent.getInstance(), 16, null));

		if (!StatusUtil.isError(status))
			status.add(variables.validate());

		if (!StatusUtil.isError(status)) {
			try {
				// The first CoreException stops the walk, leaving later commands unsubstituted.
				for (ICommand command : commandList) {
					performVariableSubstitution((XMLElement) command);
				}
			} catch (CoreException e) {
				status.add(e.getStatus());
			}
		}
		return status;
	}

	private IStatus addCommandLineVars(IInput cmdVarInput) {
		// The cast requires the command-line input to be an Input.
		Input input = (Input) cmdVarInput;
		IStatus status = cmdVarInput.executeCommands(Agent.getInstance(), 16, null);
		// Variables are copied even when executing the command-line input failed.
		addCmdLineVariables(input);
		if (status.isOK()) {
			// A successful run is turned into a warning when the command-line input also holds
			// commands other than variables commands.
			if (!input.onlyVariablesCommands()) {
				status = Statuses.WARNING.get(Messages.CommandsFromInputFileWarning);
			}
		}
		return status;
	}

	private boolean onlyVariablesCommands() {
		// Compares counts, so it is true when every command is a variables command, and also for
		// an empty list (0 == 0).
		if (commandList.size() == getCommands(IVariablesCommand.class).size()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Walks the tree depth-first and rewrites an attribute only when substitution changed its
	 * value.
	 */
	private void performVariableSubstitution(XMLElement element) throws CoreException {
		for (Map.Entry<String, String> entry : element.getAttributes().entrySet()) {
			String value = entry.getValue();
			String substitutedValue = variables.performVariableSubstitutions(value);
			if (!value.equals(substitutedValue))
				element.addAttribute(entry.getKey(), substitutedValue);
		}

		for (XMLElement child : element.children()) {
			performVariableSubstitution(child);
		}
	}

	private IStatus createErrorStatus(IStatus error) {
		CicMultiStatus ms = Statuses.ST.createMultiStatus(Messages.Input_FailedReadResponseFile);
		ms.add(error);
		return ms;
	}

	@Override
	public IStatus load(File file) {
		// Both fields are set before opening, so parse messages can name the file. They stay set
		// even when the file is missing.
		inputFile = file;
		inputFilePath = file.getAbsolutePath();
		try {
			return load(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			return createErrorStatus(Statuses.ERROR.get(e.getMessage()));
		}
	}

	@Override
	public void save(File file) throws FileNotFoundException {
		save(file, false);
	}

	@Override
	public void save(File file, boolean maskSensitiveAttrs) throws FileNotFoundException {
		// The parent directory is created first, in both formats.
		FileUtil.ensureDestinationDirectory(file);

		// With a document root, each child writes itself; in this branch the mask flag only
		// decides whether inputFile is updated.
		if (documentRoot != null) {

			PrintWriter writer = new PrintWriter(Encodings.UTF8.writer(file));
			int size = documentRoot.getChildrenSize();
			for (int i = 0; i < size; i++) {
				documentRoot.getChild(i).save(writer);
			}
			writer.close();
			//remember the saved file as the input file only when the
			//saved file did not mask sensitive information
			if (!maskSensitiveAttrs) {
				inputFile = file;
			}
		} else {
			saveOld(file, maskSensitiveAttrs);
		}
	}

	@Override
	public String toXML() {
		// Only valid for the agent-input format. It writes into memory without the XML processing
		// instruction and decodes as UTF-8.
		assert documentRoot == null;

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		saveOld(os, false, false);

		return Encodings.UTF8.toString(os);
	}

	private void saveOld(File file, boolean maskSensitiveAttrs) throws FileNotFoundException {
		FileOutputStream os = new FileOutputStream(file);
		try {
			saveOld(os, maskSensitiveAttrs, true);
		} finally {
			// The stream is closed even if writing throws, and inputFile is then left unchanged.
			FileUtil.close(os);
		}

		//remember the saved file as the input file only when the
		//saved file did not mask sensitive information
		if (!maskSensitiveAttrs) {
			inputFile = file;
		}
	}

	private void saveOld(OutputStream os, boolean maskSensitiveAttrs, boolean includeXmlPI) {
		// The root attributes come from the mode getters, so loaded attribute values are written
		// back out.
		XMLWriter writer = new XMLWriter(os, includeXmlPI);
		try {
			writer.start("agent-input"); //$NON-NLS-1$
			writer.attribute("clean", isCleanMode(), false); //$NON-NLS-1$
			writer.attribute("temporary", isTemporaryMode(), false); //$NON-NLS-1$
			writer.attribute("rebootLater", isRebootLater(), false); //$NON-NLS-1$
			for (ICommand command : commandList) {
				command.save(writer, maskSensitiveAttrs);
			}
			writer.end("agent-input"); //$NON-NLS-1$
		} finally {
			writer.close();
		}

	}

	@Override
	public IStatus executeCommands(Agent agent, int executionPoint, IProgressMonitor monitor) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		// Selection is a bitwise overlap: a command whose point is 48 runs for point 16 (48 & 16 =
		// 16), while one at 8 does not (8 & 16 = 0).
		ICommand[] commands = getCommands(executionPoint);
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, getWeights(commands));
		// Read once, before the loop, from the process command line.
		boolean modify = CmdLine.CL.containsCommand("modify"); //$NON-NLS-1$
		boolean rollback = CmdLine.CL.containsCommand("rollback"); //$NON-NLS-1$
		try {
			for (ICommand command : commands) {
				try {
					result.add(command.execute(agent, spm.next()));
				} catch (RuntimeStatusException e) {
					result.add(e.getStatus());
				} catch (Throwable e) {
					result.add(Statuses.ERROR.get(e, e.toString()));
				}
				// Cancellation stops at once and adds a cancel status, in any mode.
				if (spm.isCanceled()) {
					result.add(ICicStatus.CANCEL_STATUS);
					break;
				}

				// when modifying or rolling back, stop running further commands after an error
				if (result.isErrorOrCancel() && (modify || rollback))
					break;
			}
		} finally {
			// The monitor is completed even if an exception escapes the loop.
			spm.done();
		}
		if (logfile != null) {
			// The log is written after cancellation or an early stop too, holding whatever
			// statuses were collected.
			recordLog(logfile, result);
		}
		return StatusUtil.toSingleStatus(result);
	}

	private int[] getWeights(ICommand[] commands) {
		// Parallel to commands, so spm.next() hands each command its own share of the progress.
		int[] weights = new int[commands.length];
		for (int i = 0; i < weights.length; i++) {
			weights[i] = commands[i].getWeight();
		}
		return weights;
	}

	@Override
	public boolean isEmpty() {
		return commandList.isEmpty();
	}

	@Override
	public void addCommand(ICommand command) {
		commandList.add(command);
		// The license state is copied only when the command is added; a later setAcceptLicense
		// does not reach commands already in the list.
		if (command instanceof IAcceptLicenseCommand)
			((IAcceptLicenseCommand) command).setAcceptLicense(isAcceptLicense());
	}

	@Override
	public void clear() {
		commandList.clear();
	}

	@Override
	public void removeCommand(ICommand command) {
		commandList.remove(command);
	}

	public void recordLog(File file, IStatus status) {
		try {
			// create parent directory if not exist
			File fileDir = file.getAbsoluteFile().getParentFile();
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Overwrites the file; failures while creating it or writing are logged and not
			// reported to the caller.
			XMLWriter writer = new XMLWriter(new FileOutputStream(file), true);
			try {
				writer.start("result"); //$NON-NLS-1$
				recordStatus(writer, status);
				writer.end("result"); //$NON-NLS-1$
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			logger.error(e, e.getMessage());
		}
	}

	private void recordStatus(XMLWriter writer, IStatus status) {
		// An OK status is skipped together with its children.
		if (status.isOK()) {
			return;
		}

		// A multi-status with an empty message writes no element of its own; only its children are
		// recorded. Statuses of other severities, such as cancel, also write nothing themselves,
		// but their children are still walked.
		if (!status.isMultiStatus() || !status.getMessage().isEmpty()) {
			String uid = UidUtil.getUid(status);
			String element;
			if (status.matches(IStatus.ERROR)) {
				element = "error"; //$NON-NLS-1$
			} else if (status.matches(IStatus.WARNING)) {
				element = "warning"; //$NON-NLS-1$
			} else if (status.matches(IStatus.INFO)) {
				element = "info"; //$NON-NLS-1$
				// information uid is not recorded
				uid = null;
			} else {
				element = null;
			}

			if (element != null) {
				writer.start(element);
				writer.attribute("uid", uid); //$NON-NLS-1$
				writer.cdata(StatusFormatter.toString(status));
				writer.end();
			}
		}

		if (status.isMultiStatus()) {
			for (IStatus child : status.getChildren()) {
				recordStatus(writer, child);
			}
		}
	}

	@Override
	public IInstallCommand[] getInstallCommands() {
		List<IInstallCommand> commands = getCommands(IInstallCommand.class);
		return commands.toArray(new IInstallCommand[commands.size()]);
	}

	@Override
	public IUpdateCommand[] getUpdateCommands() {
		List<IUpdateCommand> commands = getCommands(IUpdateCommand.class);
		return commands.toArray(new IUpdateCommand[commands.size()]);
	}

	@Override
	public IModifyCommand[] getModifyCommands() {
		List<IModifyCommand> commands = getCommands(IModifyCommand.class);
		return commands.toArray(new IModifyCommand[commands.size()]);
	}

	@Override
	public IUninstallCommand[] getUninstallCommands() {
		List<IUninstallCommand> commands = getCommands(IUninstallCommand.class);
		return commands.toArray(new IUninstallCommand[commands.size()]);
	}

	@Override
	public IRollbackCommand[] getRollbackCommands() {
		List<IRollbackCommand> commands = getCommands(IRollbackCommand.class);
		return commands.toArray(new IRollbackCommand[commands.size()]);
	}

	@Override
	public boolean isCleanMode() {
		// Boolean.valueOf is true only for "true" in any letter case; a missing attribute gives
		// false.
		if (!isCleanMode && null != xmlElement) {
			isCleanMode = Boolean.valueOf(xmlElement.getAttribute("clean")); //$NON-NLS-1$
		}
		return isCleanMode;
	}

	@Override
	public void setCleanMode(boolean clean) {
		isCleanMode = clean;
	}

	@Override
	public boolean isTemporaryMode() {
		if (!isTemporaryMode && null != xmlElement) {
			isTemporaryMode = Boolean.valueOf(xmlElement.getAttribute("temporary")); //$NON-NLS-1$
		}
		return isTemporaryMode;
	}

	@Override
	public void setTemporaryMode(boolean temporary) {
		isTemporaryMode = temporary;
	}

	@Override
	public boolean isRebootLater() {
		if (!isRebootLater && null != xmlElement) {
			isRebootLater = Boolean.valueOf(xmlElement.getAttribute("rebootLater")); //$NON-NLS-1$
		}
		return isRebootLater;
	}

	@Override
	public void setRebootLater(boolean rebootLater) {
		isRebootLater = rebootLater;
	}

	@Override
	public boolean isAcceptLicense() {
		// The command-line option wins. The attribute must equal "true" exactly in case, unlike
		// the case-insensitive mode getters.
		if (!isAcceptLicense) {
			if (CmdLine.CL.containsCommand("-acceptLicense")) { //$NON-NLS-1$
				isAcceptLicense = true;
			} else if (xmlElement != null && Boolean.TRUE.toString().equals(xmlElement.getAttribute("acceptLicense"))) { //$NON-NLS-1$
				isAcceptLicense = true;
			}
		}
		return isAcceptLicense;
	}

	@Override
	public void setAcceptLicense(boolean isAcceptLicense) {
		this.isAcceptLicense = isAcceptLicense;
	}

	@Override
	public boolean isSettingEclipseCacheLocation() {
		for (IPreferenceCommand prefCmd : getCommands(IPreferenceCommand.class)) {
			if ("com.ibm.cic.common.core.preferences.eclipseCache".equals(prefCmd.getPreferenceName())) //$NON-NLS-1$
				return true;
		}
		return false;
	}

	@Override
	public File getInputFile() {
		return inputFile;
	}

	@Override
	public boolean onlyUninstallAgent() {
		// Other commands do not matter: one uninstall command listing only that offering id is
		// enough.
		for (IUninstallCommand command : getCommands(IUninstallCommand.class)) {
			List offeringIds = command.getOfferingIds();
			if (offeringIds.size() == 1 && "com.ibm.cic.agent".equals(offeringIds.get(0))) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	@Override
	public IStatus executeProfileCommands(Agent agent, boolean isModify, IProgressMonitor monitor) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		List<IProfileCommand> profileCommands = getCommands(IProfileCommand.class);
		// Every profile command gets an equal share of progress.
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, profileCommands.size());
		try {
			for (IProfileCommand profileCommand : profileCommands) {
				// The modify flag is set on each command just before it runs.
				profileCommand.setModify(isModify);
				// Unlike executeCommands, exceptions from a command are not caught here, and no
				// result log is written.
				result.add(profileCommand.execute(agent, spm.next()));
				if (spm.isCanceled()) {
					result.add(Status.CANCEL_STATUS);
					break;
				}
			}
		} finally {
			spm.done();
			// Called directly, so monitor must not be null.
			monitor.done();
		}
		return result;
	}

	@Override
	public IProfileCommand getProfileCommand(String profileId) {
		for (IProfileCommand profileCommand : getCommands(IProfileCommand.class)) {
			// Returns the first match, or null when none matches; each command's profile id must
			// be non-null.
			if (profileCommand.getProfileId().equals(profileId)) {
				return profileCommand;
			}
		}
		return null;
	}

	@Override
	public IProfileCommand[] getProfileCommands() {
		List<IProfileCommand> commands = getCommands(IProfileCommand.class);
		return commands.toArray(new IProfileCommand[commands.size()]);
	}

	@Override
	public void normalizeLocations(ILocationNormalizer locationNormalizer) {
		for (ICommand command : commandList) {
			command.normalizeLocations(locationNormalizer);
		}
	}

	@Override
	public List getRepositories() {
		List result = new ArrayList();
		for (IServerCommand serverCommand : getCommands(IServerCommand.class)) {
			// Repositories are concatenated in command order, and duplicates are kept.
			result.addAll(serverCommand.getRepositories());
		}
		return result;
	}

	@Override
	public ICommand[] getCommands(int executionPoint) {
		List<ICommand> commands = new ArrayList<>();
		for (ICommand command : commandList) {
			// An execution point of 0 selects no command.
			if ((command.getExecutionPoint() & executionPoint) != 0) {
				commands.add(command);
			}
		}
		return commands.toArray(new ICommand[commands.size()]);
	}

	private <T extends ICommand> List<T> getCommands(Class<T> clazz) {
		List<T> commands = new ArrayList<>(commandList.size());
		for (ICommand command : commandList) {
			if (clazz.isInstance(command)) {
				// The unchecked cast holds because isInstance was checked on the line above.
				commands.add((T) command);
			}
		}
		return commands;
	}

	@Override
	public IImportCommand[] getImportCommands() {
		List<IImportCommand> commands = getCommands(IImportCommand.class);
		return commands.toArray(new IImportCommand[commands.size()]);
	}

	@Override
	public IPreferenceCommand[] getPreferenceCommands() {
		List<IPreferenceCommand> commands = getCommands(IPreferenceCommand.class);
		return commands.toArray(new IPreferenceCommand[commands.size()]);
	}

	@Override
	public boolean needAccessRepositoris() {
		for (ICommand command : commandList) {
			if (command.needAccessRepositories()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IStatus load(String file) {
		inputFilePath = file;
		try {
			// Parsing decides the source: a valid URL, including a file: URL, is downloaded; any
			// other string is treated as a local path.
			URL url = new URL(file);
			try {
				return load(DownloadUtil.getValidatedStream(IDownloadSession.NO_SESSION, url, ContentInfo.EMPTY_CONTENT_INFO, new NullProgressMonitor()));
			} catch (Exception e) {
				// Download failures are returned without the "failed to read" wrapper that
				// load(File) adds.
				return Statuses.ERROR.get(e, e.getLocalizedMessage());
			}
		} catch (MalformedURLException e) {
			// not a URL - assume local path
			return load(new File(file));
		}
	}

	@Override
	public String getInputFilePath() {
		// Prefers the file, then the raw path or URL string, then the stream's description. For
		// example, after load(String) with a URL, the URL text is returned.
		if (inputFile != null) {
			return inputFile.getAbsolutePath();
		} else if (inputFilePath != null) {
			return inputFilePath;
		} else if (inputStream != null) {
			return inputStream.toString();
		}
		return null;
	}

	@Override
	public IStatus execute() {
		// setDocumentRoot must have been given a non-null root first, or response is null.
		return response.execute();
	}

	public int getFileFormat() {
		return fileFormat;
	}

	@Override
	public IDocumentRoot getDocumentRoot() {
		return documentRoot;
	}

	@Override
	public void setDocumentRoot(IDocumentRoot documentRoot) {
		this.documentRoot = documentRoot;
		// A fresh Response is built from this input each time a root is set.
		response = documentRoot != null ? new Response(this) : null;
	}

	@Override
	public List getInputAsJobs() {
		List ret = new ArrayList();
		if (documentRoot != null) {
			// Without a document root, an empty list is returned.
			response.computeJobs(ret);
		}
		return ret;
	}

	@Override
	public Response getResponse() {
		return response;
	}

	@Override
	public boolean isNewFormat() {
		if (getFileFormat() == 2) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isAgentRepoSkipped() {
		return isAgentRepoSkipped;
	}

	@Override
	public void setAgentRepoSkipped(boolean agentRepoSkipped) {
		this.isAgentRepoSkipped = agentRepoSkipped;

	}

	@Override
	public void addVariable(String name, String value) {
		// Stored as an input-file variable, separate from the command-line ones added in
		// addCmdLineVariables.
		variables.addInputFileVar(name, value);
	}

	@Override
	public String getVariableValue(String name) {
		return variables.getValue(name);
	}

	private void addCmdLineVariables(Input cmdLineInput) {
		// Copies every variable known to the other input, as a command-line variable of this
		// input.
		for (String varName : cmdLineInput.getVariableNames()) {
			variables.addCmdLineVar(varName, cmdLineInput.getVariableValue(varName));
		}
	}

	private Collection<String> getVariableNames() {
		return variables.getVariableNames();
	}
}
