/*
 * Runs the console front end of the agent. When installing from multiple disks, start hands off to
 * a temporary installer relaunch. Otherwise it installs console prompters, loads the input file
 * and command-line arguments, and starts the agent; only then does it build a ConManager and run
 * its page loop, beginning at the welcome page. The agent is stopped in a finally block once the
 * loop ends or initialization fails. The relaunch path returns before that try, so it does not
 * stop the agent. A static console IO override, read only by the constructor, lets a caller
 * replace the IO used by the next instance.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentInstall;
import com.ibm.cic.agent.core.AgentRelaunch;
import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.cmd.CmdLine;
import com.ibm.cic.agent.core.internal.headless.AgentInput;
import com.ibm.cic.agent.core.internal.headless.ICommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.response.Response;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.IHeadlessApplication;
import com.ibm.cic.agent.internal.console.dialogs.ConDataLocationDialog;
import com.ibm.cic.agent.internal.console.ConAgentReopenRepositoryPrompter;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.pages.ConPageWelcome;
import com.ibm.cic.common.core.console.actions.IConAction;
import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.shared.pages.ConCredentialPrompter;
import com.ibm.cic.common.core.console.shared.pages.ConDiskChangePrompter;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.RebootRequest;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.volrepo.DiskPrompter;
import com.ibm.cic.common.downloads.CredentialPrompter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ConManager extends AConManager {
	
	/**
	 * The application that launched the console; start gives it the started agent before the
	 * manager is built.
	 */
	IHeadlessApplication m_consoleApp;
	
	/**
	 * Package-private, so instances come only from start. The IO passed to the superclass is
	 * whatever setOverrideConIO last stored, which is null unless a caller set one.
	 */
	ConManager(IHeadlessApplication a_consoleApp, String productName){
		super(m_overrideConIO, productName);
		m_consoleApp = a_consoleApp;
	}

	private static IConIO m_overrideConIO;

	public static IStatus start(IHeadlessApplication a_consoleApp) {
		
		Agent agent = Agent.getInstance();
		IStatus return_value = null;
		
		// Multi-disk installs are handed to a temporary installer instead of the console UI, and
		// the method returns before the try below.
		if (AgentInstall.getInstance().isInstallFromMultipleDisks())
			return relaunchWithTemporaryInstaller();
		
		String productName = SharedUIUtils.getFullProductName();
		// Falls back to the welcome header text when the product name is null or empty, so the
		// prompters always get a non-empty title.
		if (productName == null || productName.length() == 0)
			productName = Messages.PageWelcome_Header;
			
		try{
			return_value = initializeAgent(productName);
			// Only a status that is neither error nor cancel leads to the console loop, so
			// warnings still proceed. The initialization status is then replaced by the loop's
			// result.
			if(!StatusUtil.isErrorOrCancel(return_value)){
				a_consoleApp.setAgent(Agent.getInstance());
				
				ConManager conMan = new ConManager(a_consoleApp, productName); 
				return_value = conMan.run();
				// Resets the override only after the loop returns normally; a failed
				// initialization leaves it in place.
				setOverrideConIO(null);
			}
		} finally{
			// Stops the agent fetched at the top on every exit from the try, including exceptions
			// from initialization or the page loop.
			agent.stop();
		}
		
		return return_value;
	}
	
	public IHeadlessApplication getConsoleApp(){
		return m_consoleApp;
	}
	
    protected AConPage getWelcomePage() {
		return new ConPageWelcome(this);
	}

	/**
	 * Asks for the application data location in a console dialog.
	 * 
	 * @return the dialog's return code; 0 when a location was confirmed
	 */
	public static int promptForDataLocation() {
		return new ConDataLocationDialog().open();
	}

	/**
	 * Must be called before start for the override to take effect, because only the constructor
	 * reads the value.
	 */
	public static void setOverrideConIO(IConIO conIO) {
		m_overrideConIO = conIO;
	}
	
	/**
	 * Called by the superclass loop after an action; a pending relaunch ends the loop at once,
	 * whatever the action was.
	 */
	protected boolean shouldExit(IConAction action) {
		// need to exit immediately on relaunch
		if (AgentRelaunch.getInstance().needsRelaunch())
			return true;
		
		return super.shouldExit(action);
	}
	
	private static void processArguments(){

		AgentInput agentInput = AgentInput.getInstance();
		// Mode 0 is set before loading, so the mode stays 0 unless initialize later switches it to
		// 1. The monitor is completed even if loading throws.
		agentInput.setMode(0);
		
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		try{
			agentInput.loadInput(monitor);
		} finally{
			monitor.done();
		}
	}
	
	/**
	 * Does nothing when no input was loaded. Legacy-format input runs its kind 2 commands and then
	 * its kind 8 commands, each with one of the two work units. New-format input instead applies
	 * the response's preferences and then its repositories. Each status is added to the caller's
	 * multi-status rather than returned.
	 */
	private static void preprocessInputCommands(CicMultiStatus status){
		Agent agent = Agent.getInstance();
		IInput input =  AgentInput.getInstance().getInput();
		if(input == null)
			return;
		
		// for legacy mode file, we run the preprocessing commands
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		monitor.beginTask(Messages.ConManager_InputPreprocessing, 2);
		try {
			if (!input.isNewFormat()) {
				SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
				status.add(input.executeCommands(agent, 2, partMonitor));
			} else {
				status.add(input.getResponse().initializeAgentPreferences(agent));
			}
			if (!input.isNewFormat() ) {
				SubProgressMonitor partMonitor = new SubProgressMonitor(monitor, 1);
				status.add(input.executeCommands(agent, 8, partMonitor));
			} else {
				status.add(input.getResponse().initializeAgentRepositories(agent));
			}
		} finally{
			monitor.done();
		}
	}
	
	/**
	 * Applies agent preferences first, then the input's settings, then starts the agent.
	 */
	private static IStatus initialize(){
		// start the agent
		Agent agent = Agent.getInstance();
		agent.initializeAgentPreferences();
		IInput input = AgentInput.getInstance().getInput();
		if (input != null) {
			
			if (!input.isNewFormat()) {
				IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
				try {
					// For legacy input, the clean, temporary and reboot-later settings must be in
					// place before the kind 1 commands run. If any kind 12 commands exist, the
					// mode becomes 1, which initializeAgent treats as wizard mode.
					agent.setCleanTemporaryMode(input.isCleanMode(), input.isTemporaryMode());
					if(input.isRebootLater()){
						RebootRequest.setRebootLater();
					}
					input.executeCommands(agent, 1, monitor);
					CacheLocationManager.getInstance().setSettingCacheLocationByPreference(input.isSettingEclipseCacheLocation());
					ICommand[] commands = input.getCommands(12);
					AgentInput.getInstance().setMode(
							commands != null && commands.length > 0 ? 1
									: 0);
				} finally {
					monitor.done();
				}
			} else {
				// new format: preferences and repositories come from the response
				Response response = input.getResponse();
				response.initializeAgentPreferences(agent);
				response.initializeAgentRepositories(agent);
			}
		}
		
		IStatus status = agent.start();
		// A non-OK start status is returned at once, so -validate and -record are applied only
		// after a successful start.
		if (!status.isOK()) {
			return status;
		}

		// validation and record options from the command line
		agent.setValidating(CmdLine.CL.containsCommand("-validate")); //$NON-NLS-1$
		String recordFile = CmdLine.CL.getParam1StrVal("-record"); //$NON-NLS-1$
		if (recordFile != null) {
			agent.setRecordMode(recordFile);
		}
		
		return status;
	}
	
	/**
	 * Console prompters for credentials, disk changes and cache repository reopening are
	 * registered before any input is processed, since loading and starting may need to prompt.
	 * Each stage adds to one multi-status, and the method returns as soon as that status holds an
	 * error or cancel.
	 */
	private static IStatus initializeAgent(String productName){

		CredentialPrompter.INSTANCE.setPrompter(new ConCredentialPrompter(productName));
		DiskPrompter.INSTANCE.setPrompter(new ConDiskChangePrompter(productName));
		IReopenRepositoryPrompter reopenRepositoryPrompter = new ConAgentReopenRepositoryPrompter(productName);
		CacheManager.setReopenRepositoryPrompter("cache", reopenRepositoryPrompter); //$NON-NLS-1$

		// get the input file, if any and parameters for offerings, if any
		processArguments();
	
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		// start the agent and populate repositories
		result.add(initialize());
		if(result.isErrorOrCancel()){
			return result;
		}
		
	
		preprocessInputCommands(result);
		if(result.isErrorOrCancel()){
			return result;
		}
		
		AgentInput agentInput = AgentInput.getInstance();
		// In wizard mode only sub-mode 0 is accepted; any other value adds an error. The wizard
		// status is appended either way, leaving start's error check to decide whether the console
		// runs.
		if(agentInput.getMode() == 1){
			// for wizard
			agentInput.setWizardJobs(null);
			int wizardSubMode = agentInput.getWizardSubMode();
			if(wizardSubMode != 0){
				result.add(Statuses.ERROR.get("Only install wizard mode is currently supported.", new Object[]{})); //$NON-NLS-1$
			}
			
			// anything happened upstream?
			result.add(agentInput.getWizardStatus());
		}
	
		return result;
	}
	
	private static IStatus relaunchWithTemporaryInstaller() {
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		try{
			IStatus status = AgentInstall.getInstance().relaunchWithTemporaryInstaller(monitor);
			// If relaunching fails or the monitor was cancelled, the relaunch is cancelled. A
			// failing status is kept and the cancel status discarded. For example, with status OK
			// and the monitor cancelled, the result is the cancel call's status.
			if (!status.isOK() || monitor.isCanceled()) {
				IStatus cancelStatus = AgentInstall.getInstance().cancelRelaunchWithTemporaryInstaller();
				if (status.isOK()) {
					status = cancelStatus;
				}
			}
			
			return status;
		} finally{
			monitor.done();
		}
	}

}
