/*
 * Turns the parsed command line held by CmdLine.CL into a headless command script (IInput) built
 * through CommandFactory. generateInputCommandList creates the script, sets its script-wide modes,
 * then runs one step per command-line verb in a fixed order. Each step reads its options from CL
 * and appends zero or more commands to the script, linking each command back to it through
 * setInput. Most offering-level steps also copy the -properties table onto their command. Some
 * steps change script-wide state too: installAll and updateAll turn clean mode off when
 * -repositories is absent. The finished script is kept in a static field for getCommandList and
 * left null when no step added anything.
 */
package com.ibm.cic.agent.core.cmd;

import com.ibm.cic.agent.core.CacheLocationManager;
import com.ibm.cic.agent.core.internal.commands.AbstractCommand;
import com.ibm.cic.agent.core.internal.commands.IListAvailableFixesCommand;
import com.ibm.cic.agent.core.internal.commands.IListAvailablePackagesCommand;
import com.ibm.cic.agent.core.internal.commands.IListInstallationDirectoriesCommand;
import com.ibm.cic.agent.core.internal.commands.IListInstalledFeaturesCommand;
import com.ibm.cic.agent.core.internal.commands.IListInstalledPackagesCommand;
import com.ibm.cic.agent.core.internal.commands.IViewLogCommand;
import com.ibm.cic.agent.core.internal.commands.InstallCommand;
import com.ibm.cic.agent.core.internal.headless.CommandFactory;
import com.ibm.cic.agent.core.internal.headless.IGenerateResponseFileCommand;
import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.headless.IInstallAllCommand;
import com.ibm.cic.agent.core.internal.headless.IInstallCommand;
import com.ibm.cic.agent.core.internal.headless.IPreferenceCommand;
import com.ibm.cic.agent.core.internal.headless.IRollbackCommand;
import com.ibm.cic.agent.core.internal.headless.IServerCommand;
import com.ibm.cic.agent.core.internal.headless.IUninstallCommand;
import com.ibm.cic.agent.core.internal.headless.IUpdateAllCommand;
import com.ibm.cic.agent.core.internal.headless.IViewLicenseCommand;
import com.ibm.cic.agent.core.internal.headless.InstallFixesAction;
import com.ibm.cic.common.core.cmd.CmdCommand;
import com.ibm.cic.common.core.cmd.CmdParamPackage;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;

import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

public class CmdInputBuilder {

	/**
	 * Holds the script from the latest generateInputCommandList call. It is null before that call
	 * and after a call that produced no commands.
	 */
	private static IInput m_commandList = null;

	/**
	 * Callers must handle null, which means generateInputCommandList has not run or found nothing
	 * to do.
	 */
	public static IInput getCommandList() {
		return m_commandList;
	}

	/**
	 * True when either repository-listing verb is on the command line; generateInputCommandList
	 * then skips turning -repositories into a server command.
	 */
	private static boolean handlesRepositoryCommand() {
		if (CmdLine.CL.containsCommand("listAvailablePackages") ||
				CmdLine.CL.containsCommand("listAvailableFixes")) {
			return true;
		}
		return false;
	}

	/**
	 * Every step appends, so this order fixes where commands sit in the script. For example, the
	 * search-for-updates preference that processInstallCommand may add lands before the install
	 * command. Likewise, modify's uninstall command comes before its install command.
	 */
	public static void generateInputCommandList() {
		IInput cmdList = prepareCommandScript();

		processInstallCommand(cmdList);

		processUninstallCommand(cmdList);

		processUninstallAllCommand(cmdList);

		processInstallAllCommand(cmdList);

		processUpdateAllCommand(cmdList);

		processModifyCommand(cmdList);

		processRollbackCommand(cmdList);

		processListAvailablePackagesCommand(cmdList);

		processListInstalledPackagesCommand(cmdList);

		processListAvailableFixesCommand(cmdList);

		processListInstalledFeaturesCommand(cmdList);

		processListInstallationDirectoriesCommand(cmdList);

		if (!handlesRepositoryCommand()) {
			// Reached only when neither listAvailablePackages nor listAvailableFixes was given.
			processRepositoryCommand(cmdList);
		}

		processPreferenceCommand(cmdList);

		processSharedResourcesDirectory(cmdList);

		processViewLogCommand(cmdList);

		processViewLicenseCommand(cmdList);

		processGenerateResponseFileCommand(cmdList);

		// An empty script is published as null rather than as an empty object.
		m_commandList = cmdList.isEmpty() ? null : cmdList;
	}

	/**
	 * Later steps read isAcceptLicense from this script and copy it onto the install, installAll
	 * and rollback commands.
	 */
	private static IInput prepareCommandScript() {
		IInput cmdList = CommandFactory.createCommandScript();

		/*
		 * The generated script always uses clean and temporary mode; the
		 * license is accepted only if the -acceptLicense option was given.
		 */
		cmdList.setCleanMode(true);
		cmdList.setTemporaryMode(true);
		cmdList.setAcceptLicense(CmdLine.CL.containsCommand("-acceptLicense"));
		return cmdList;
	}

	/**
	 * Builds a single server command holding every -repositories entry in the given order. An
	 * absent or empty list adds no command at all.
	 */
	private static void processRepositoryCommand(IInput cmdList) {
		List<String> repos = (List<String>) CmdLine.CL
			.getParam1ObjVal("-repositories");
		if (repos == null || repos.isEmpty()) {
			return;
		}

		IServerCommand serverCommand = CommandFactory.createServerCommand();
		for (String repo : repos) {
			serverCommand.addRepository(repo);
		}

		cmdList.addCommand(serverCommand);
	}

	/**
	 * Each -preferences entry becomes its own preference command. -connectPassportAdvantage
	 * appends one more command, setting the passport advantage key to "true", after all table
	 * entries.
	 */
	private static void processPreferenceCommand(IInput cmdList) {
		Map<String, String> table = (Map<String, String>) CmdLine.CL
			.getParam1ObjVal("-preferences");
		if (table != null) {
			for (Map.Entry<String, String> entry : table.entrySet()) {
				addPreferenceCommand(cmdList, entry.getKey(), entry.getValue());
			}
		}
		if (CmdLine.CL.containsCommand("-connectPassportAdvantage")) {
			addPreferenceCommand(cmdList,
				ICicPreferenceConstants.PASSPORT_ADVANTAGE_ENABLED.key(),
				Boolean.toString(true));
		}
	}

	/**
	 * Creates one preference command per key/value pair and appends it straight to the script.
	 */
	private static void addPreferenceCommand(IInput cmdList, String key, String val) {
		IPreferenceCommand prefCmd = CommandFactory.createPreferenceCommand();
		prefCmd.setValue(key, val);
		cmdList.addCommand(prefCmd);
	}

	/**
	 * getSharedResourcesDirectory has already made a relative path absolute against the working
	 * directory. The value is stored as a preference under the common cache location key.
	 */
	private static void processSharedResourcesDirectory(IInput cmdList) {
		String val = CmdLine.CL.getSharedResourcesDirectory();
		if (val != null) {
			addPreferenceCommand(cmdList, CacheLocationManager.COMMON_CACHE_LOCATION, val);
		}
	}

	/**
	 * The cast requires the factory's install command to be an InstallCommand. If -eclipseLocation
	 * is absent, no data is added.
	 */
	private static void processEclipseLocation(IInstallCommand cmd) {
		String val = CmdLine.CL.getParam1StrVal("-eclipseLocation");
		if (val != null) {
			((InstallCommand) cmd).addData("eclipseLocation", val);
		}
	}

	/**
	 * Groups all listed offerings into one uninstall command, each targeting the
	 * -installationDirectory. Every list item must be an IdVersionFeatures, or the cast throws
	 * ClassCastException.
	 */
	private static void processUninstallCommand(IInput cmdList) {
		List<Object> params = (List<Object>) CmdLine.CL
			.getParam1ObjVal("uninstall");
		if(params != null)
		{
			IUninstallCommand cmd = CommandFactory.createUnInstallCommand();
			for (Object param: params) {
				CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) param;
				cmd.addOffering(p.id, p.version, null, p.features, CmdLine.CL
					.getInstallationDirectory());
			}
			addProperties((AbstractCommand)cmd);
			cmd.setInput(cmdList);
			cmdList.addCommand(cmd);
		}
					
	}

	/**
	 * Passes null for id, version, license and features, so the single offering carries only the
	 * installation directory.
	 */
	private static void processUninstallAllCommand(IInput cmdList) {
		if (CmdLine.CL.containsCommand("uninstallAll")) {
			IUninstallCommand cmd = CommandFactory.createUnInstallCommand();
			cmd.addOffering(null, null, null, null, CmdLine.CL
				.getInstallationDirectory());
			addProperties((AbstractCommand)cmd);
			cmd.setInput(cmdList);
			cmdList.addCommand(cmd);
		}
	}

	/**
	 * Script clean mode is set here, but the license flag goes on the command itself.
	 */
	private static void processInstallAllCommand(IInput cmdList) {
		if (CmdLine.CL.containsCommand("installAll")) {
			IInstallAllCommand cmd = CommandFactory.createInstallAllCommand();
			// without repositories given, clean mode is turned off
			if (!CmdLine.CL.containsCommand("-repositories")) {
				cmdList.setCleanMode(false);
			}
			cmd.setAcceptLicense(cmdList.isAcceptLicense());
			
			InstallFixesAction ifAction = null;
            // A missing -installFixes leaves the action null, and that null is passed on to the
            // command as is.
            String installFixesStr = CmdLine.CL.getParam1StrVal("-installFixes");
            if (installFixesStr != null) {
            	ifAction = InstallFixesAction.getInstallFixesAction(installFixesStr);
            }
            cmd.addInstallFixesAttribute(ifAction);
            
			addProperties((AbstractCommand)cmd);
			cmd.setInput(cmdList);
			cmdList.addCommand(cmd);
		}
	}

	/**
	 * Same flow as installAll, except that no license flag is copied onto the command.
	 */
	private static void processUpdateAllCommand(IInput cmdList) {
		if (CmdLine.CL.containsCommand("updateAll")) {
			IUpdateAllCommand cmd = CommandFactory.createUpdateAllCommand();
			
			// without repositories given, clean mode is turned off
			if (!CmdLine.CL.containsCommand("-repositories")) {
				cmdList.setCleanMode(false);
			}
			
			InstallFixesAction ifAction = null;
            String installFixesStr = CmdLine.CL.getParam1StrVal("-installFixes");
            if (installFixesStr != null) {
            	ifAction = InstallFixesAction.getInstallFixesAction(installFixesStr);
            }
            cmd.addInstallFixesAttribute(ifAction);
            
			addProperties((AbstractCommand)cmd);
			cmd.setInput(cmdList);
			cmdList.addCommand(cmd);
		}
	}

	/**
	 * Puts every offering into one install command. The license flag, eclipse location and
	 * -properties are applied once, after the loop.
	 */
	private static void processInstallCommand(IInput cmdList) {
		List<Object> params = (List<Object>) CmdLine.CL
			.getParam1ObjVal("install");
		if (params == null) {
			return;
		}
		
		IInstallCommand cmd = CommandFactory.createInstallCommand();
		for (Object param: params) {
			CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) param;
			
			String version = p.version;
			// if there is a request to install the agent in the imcl tool,
			// install the latest version
			if ("imcl".equals(CmdLine.CL.getParam1StrVal("-toolId")) &&
				"com.ibm.cic.agent".equals(p.id)) {
				addPreferenceCommand(cmdList, ICicPreferenceConstants.SEARCH_FOR_UPDATES.key(), Boolean.toString(true));
				version = Version.emptyVersion.toString();
			}

			InstallFixesAction ifAction = null;
            // -installFixes is re-read for every offering, so all offerings receive the same
            // action.
            String installFixesStr = CmdLine.CL.getParam1StrVal("-installFixes");
            if (installFixesStr != null) {
            	ifAction = InstallFixesAction.getInstallFixesAction(installFixesStr);
            }
			
			cmd.addOffering(p.id, version, null,
				p.features, CmdLine.CL.getInstallationDirectory(), ifAction);
		}
		cmd.setAcceptLicense(cmdList.isAcceptLicense());
        processEclipseLocation(cmd);
		cmdList.addCommand(cmd);

		addProperties((AbstractCommand)cmd);
		cmd.setInput(cmdList);
	}

	/**
	 * When -removeFeatures is non-empty, an uninstall command flagged as modify is appended first.
	 * A modify-flagged install command is always appended afterwards. For example, "modify X
	 * -removeFeatures f1" with no -addFeatures gives an uninstall of f1 followed by an install
	 * whose features are "-".
	 */
	private static void processModifyCommand(IInput cmdList) {
		List<Object> params = (List<Object>) CmdLine.CL
			.getParam1ObjVal("modify");
		if (params == null) {
			return;
		}

		String addFeatures = CmdLine.CL.getParam1StrVal("-addFeatures");
		if (addFeatures == null || addFeatures.length() == 0) {
			// A missing or empty -addFeatures becomes the literal "-".
			addFeatures = "-";
		}
		String removeFeatures = CmdLine.CL.getParam1StrVal("-removeFeatures");
		if (removeFeatures != null && removeFeatures.length() > 0) {
			// Remove features
			IUninstallCommand uninstallCmd = CommandFactory.createUnInstallCommand();
			for (Object param: params) {
				CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) param;
				uninstallCmd.addOffering(p.id, p.version, null, removeFeatures, 
						CmdLine.CL.getInstallationDirectory());	
			}
			uninstallCmd.setModify(true);
			// Only the install command below receives the -properties data; this uninstall command
			// does not.
			cmdList.addCommand(uninstallCmd);
			uninstallCmd.setInput(cmdList);		
		}

		IInstallCommand installCmd = CommandFactory.createInstallCommand();
		for (Object param: params) {
			CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) param;
			installCmd.addOffering(p.id, p.version, null, addFeatures, 
					CmdLine.CL.getInstallationDirectory());			
		}
		installCmd.setModify(true);
		addProperties((AbstractCommand)installCmd);
		cmdList.addCommand(installCmd);
		installCmd.setInput(cmdList);		
	}

	/**
	 * Copies every -properties entry into the command's data, so each command that calls this gets
	 * the same table. An absent table adds nothing.
	 */
	private static void addProperties(AbstractCommand cmd) {
		Map<String, String> table = (Map<String, String>) CmdLine.CL
			.getParam1ObjVal("-properties");
		if (table == null) {
			return;
		}
		for (Map.Entry<String, String> entry : table.entrySet()) {
			cmd.addData(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * The verb takes no options here; its presence alone adds one command.
	 */
	private static void processListInstalledPackagesCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL
			.getCommand("listInstalledPackages");
		if (cmdCmd != null) {
			IListInstalledPackagesCommand cmd = CommandFactory.createListInstalledPackagesCommand();
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	/**
	 * Same pattern as listInstalledPackages.
	 */
	private static void processListAvailablePackagesCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL
			.getCommand("listAvailablePackages");
		if (cmdCmd != null) {
			IListAvailablePackagesCommand cmd = CommandFactory.createListAvailablePackagesCommand();
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	/**
	 * Same pattern as listInstalledPackages.
	 */
	private static void processListAvailableFixesCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL
			.getCommand("listAvailableFixes");
		if (cmdCmd != null) {
			IListAvailableFixesCommand cmd = CommandFactory.createListAvailableFixesCommand();
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	/**
	 * Same pattern as listInstalledPackages.
	 */
	private static void processListInstalledFeaturesCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL
			.getCommand("listInstalledFeatures");
		if (cmdCmd != null) {
			IListInstalledFeaturesCommand cmd = CommandFactory.createListInstalledFeaturesCommand();
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	/**
	 * Same pattern as listInstalledPackages.
	 */
	private static void processListInstallationDirectoriesCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL
			.getCommand("listInstallationDirectories");
		if (cmdCmd != null) {
			IListInstallationDirectoriesCommand cmd = CommandFactory.createListInstallationDirectoriesCommand();
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	/**
	 * Groups all offerings into one rollback command, using each version as given and passing no
	 * install-fixes action. The script's license flag is copied on afterwards.
	 */
	private static void processRollbackCommand(IInput cmdList) {
		List<Object> params = (List<Object>) CmdLine.CL
			.getParam1ObjVal("rollback");
		if (params == null) {
			return;
		}
		IRollbackCommand cmd = CommandFactory.createRollbackCommand();
		for (Object param: params) {
			CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) param;
			String version = p.version;
			cmd.addOffering(p.id, version, null, p.features,
					CmdLine.CL.getInstallationDirectory(), null);
		}
		cmd.setAcceptLicense(cmdList.isAcceptLicense());
		cmdList.addCommand(cmd);
		addProperties((AbstractCommand)cmd);	
		cmd.setInput(cmdList);
	}

	/**
	 * -output and the installation directory are passed through even when null. Repositories are
	 * optional here, and an empty list simply adds none.
	 */
	private static void processGenerateResponseFileCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL.getCommand("generateResponseFile");
		if (cmdCmd != null) {
			IGenerateResponseFileCommand cmd = CommandFactory.createGenerateResponseFileCommand();
			cmd.setOutput(CmdLine.CL.getParam1StrVal("-output"));
			cmd.setInstallationDirectory(CmdLine.CL.getInstallationDirectory());
			List<String> repos = (List<String>) CmdLine.CL.getParam1ObjVal("-repositories");
			if (repos != null) {
				for (String repo : repos) {
					cmd.addRepository(repo);
				}
			}
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	private static void processViewLogCommand(IInput cmdList) {
		CmdCommand cmdCmd = CmdLine.CL.getCommand("viewLog");
		if (cmdCmd != null) {
			String logFileName = null;
			// Only a String parameter is used as the log name; any other value, or none, passes
			// null to the factory.
			Object p = CmdLine.CL.getParam1ObjVal("viewLog");
			if (p != null && p instanceof String) {
				logFileName = (String) p;
			}
			IViewLogCommand cmd = CommandFactory.createViewLogCommand(logFileName);
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}

	/**
	 * Unlike install, this creates a separate view-license command for each listed id/version
	 * pair.
	 */
	private static void processViewLicenseCommand(IInput cmdList) {
		List<Object> params = (List<Object>) CmdLine.CL
			.getParam1ObjVal("viewLicense");
		if (params == null) {
			return;
		}
		for (Object param: params) {
			CmdParamPackage.IdVersionFeatures p = (CmdParamPackage.IdVersionFeatures) param;
			IViewLicenseCommand cmd = CommandFactory.createViewLicenseCommand();
			cmd.setOfferingOrFix(p.id, p.version);
			cmdList.addCommand(cmd);
			cmd.setInput(cmdList);
		}
	}
}
