package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.internal.commands.GenerateResponseFileCommand;
import com.ibm.cic.agent.core.internal.commands.IListAvailableCommand;
import com.ibm.cic.agent.core.internal.commands.IListAvailableFixesCommand;
import com.ibm.cic.agent.core.internal.commands.IListAvailablePackagesCommand;
import com.ibm.cic.agent.core.internal.commands.IListInstallationDirectoriesCommand;
import com.ibm.cic.agent.core.internal.commands.IListInstalledFeaturesCommand;
import com.ibm.cic.agent.core.internal.commands.IListInstalledPackagesCommand;
import com.ibm.cic.agent.core.internal.commands.IViewLogCommand;
import com.ibm.cic.agent.core.internal.commands.ImportCommand;
import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.commands.InstallAllCommand;
import com.ibm.cic.agent.core.internal.commands.InstallCommand;
import com.ibm.cic.agent.core.internal.commands.LicenseCommand;
import com.ibm.cic.agent.core.internal.commands.ListAvailableCommand;
import com.ibm.cic.agent.core.internal.commands.ListAvailableFixesCommand;
import com.ibm.cic.agent.core.internal.commands.ListAvailablePackagesCommand;
import com.ibm.cic.agent.core.internal.commands.ListInstallationDirectoriesCommand;
import com.ibm.cic.agent.core.internal.commands.ListInstalledFeaturesCommand;
import com.ibm.cic.agent.core.internal.commands.ListInstalledPackagesCommand;
import com.ibm.cic.agent.core.internal.commands.ModifyCommand;
import com.ibm.cic.agent.core.internal.commands.PreferenceCommand;
import com.ibm.cic.agent.core.internal.commands.ProfileCommand;
import com.ibm.cic.agent.core.internal.commands.RollbackCommand;
import com.ibm.cic.agent.core.internal.commands.ServerCommand;
import com.ibm.cic.agent.core.internal.commands.UninstallAllCommand;
import com.ibm.cic.agent.core.internal.commands.UninstallCommand;
import com.ibm.cic.agent.core.internal.commands.UpdateAllCommand;
import com.ibm.cic.agent.core.internal.commands.UpdateCommand;
import com.ibm.cic.agent.core.internal.commands.ValidateAllCommand;
import com.ibm.cic.agent.core.internal.commands.ValidateCommand;
import com.ibm.cic.agent.core.internal.commands.VariablesCommand;
import com.ibm.cic.agent.core.internal.commands.ViewLicenseCommand;
import com.ibm.cic.agent.core.internal.commands.ViewLogCommand;

/**
 * Factory class for creating command object.
 */
public final class CommandFactory {
	/**
	 * Creates a new {@link IInput} instance, representing a response
	 * file or command-line.
	 * @return
	 */
	public static IInput createCommandScript() {
		// Each factory method returns a new instance on every call; nothing is cached or shared
		// between callers.
		return new Input();
	}
	
	/**
	 * Creates a new {@link IInstallCommand} instance.
	 * 
	 * @return
	 */
	public static IInstallCommand createInstallCommand() {
		return new InstallCommand();
	}
	
	/**
	 * Creates a new {@link IUpdateCommand} instance.
	 * 
	 * @return
	 */
	public static IUpdateCommand createUpdateCommand() {
		return new UpdateCommand();
	}
	
	/**
	 * Creates a new {@link IUninstallCommand} instance.
	 * 
	 * @return
	 */
	public static IUninstallCommand createUnInstallCommand() {
		return new UninstallCommand();
	}
	
	/**
	 * Creates a new {@link IUninstallAllCommand} instance.
	 * 
	 * @return
	 */
	public static IUninstallAllCommand createUnInstallAllCommand() {
		return new UninstallAllCommand();
	}
	
	/**
	 * Creates a new {@link IModifyCommand} instance.
	 * 
	 * @return
	 */
	public static IModifyCommand createModifyCommand() {
		return new ModifyCommand();
	}
	
	/**
	 * Creates a new {@link IProfileCommand} instance.
	 * 
	 * @param profileId the profile id
	 * @return newly created {@link IProfileCommand}
	 */
	public static IProfileCommand createProfileCommand(String profileId) {
		// The profile id is passed to the command unchanged; this factory does no checks on it.
		return new ProfileCommand(profileId);
	}

	/**
     * @return a new preference command
     */
    public static IPreferenceCommand createPreferenceCommand() {
        return new PreferenceCommand();
    }

	/**
	 * Creates a new {@link IPreferenceCommand} instance.
	 * 
	 * @param key the key
	 * @param value the value
	 * @return newly created {@link IPreferenceCommand}
	 */	
	public static IPreferenceCommand createPreferenceCommand(String key, String value) {
		// Key and value are passed to the preference command unchanged.
		return new PreferenceCommand(key, value);
	}

	/**
	 * Creates a new {@link IServerCommand} instance.
	 * 
	 * @return newly created {@link IServerCommand}
	 */
	public static IServerCommand createServerCommand() {
		return new ServerCommand();
	}
	
	/**
	 * Creates a new {@link IValidateCommand} instance.
	 * 
	 * @return newly created {@link IValidateCommand}
	 */
	public static IValidateCommand createValidateCommand() {
		return new ValidateCommand();
	}
	
	/**
	 * Creates a new {@link IValidateAllCommand} instance.
	 * 
	 * @return newly created {@link IValidateAllCommand}
	 */
	public static IValidateAllCommand createValidateAllCommand() {
		return new ValidateAllCommand();
	}
	
	/**
	 * Creates a new {@link IVariablesCommand} instance.
	 * 
	 * @return newly created {@link IVariablesCommand}
	 */
	public static IVariablesCommand createVariablesCommand() {
		return new VariablesCommand();
	}

	/**
	 * Creates a new {@link IRollbackCommand} instance.
	 * 
	 * @return newly created {@link IRollbackCommand}
	 */
	public static IRollbackCommand createRollbackCommand() {
		return new RollbackCommand();
	}

	public static IUpdateAllCommand createUpdateAllCommand() {
		return new UpdateAllCommand();
	}

	/**
	 * Creates a new {@link IInstallAllCommand} instance.
	 * 
	 * @return newly created {@link IInstallAllCommand}
	 */
	public static IInstallAllCommand createInstallAllCommand() {
		return new InstallAllCommand();
	}

	/**
	 * AgentInput treats a command of this type as a request to set up a floating license in the
	 * wizard.
	 */
	public static ILicenseCommand createLicenseCommand() {
		return new LicenseCommand();
	}
	
	public static IImportCommand createImportCommand(){
		return new ImportCommand();
	}
	
	public static IListAvailablePackagesCommand createListAvailablePackagesCommand() {
		return new ListAvailablePackagesCommand();
	}

	public static IListAvailableCommand createListAvailableCommand() {
		return new ListAvailableCommand();
	}

	public static IListInstalledPackagesCommand createListInstalledPackagesCommand() {
		return new ListInstalledPackagesCommand();
	}

	public static IListInstallationDirectoriesCommand createListInstallationDirectoriesCommand() {
		return new ListInstallationDirectoriesCommand();
	}
	
	public static IListAvailableFixesCommand createListAvailableFixesCommand() {
		return new ListAvailableFixesCommand();
	}
	
	public static IListInstalledFeaturesCommand createListInstalledFeaturesCommand() {
		return new ListInstalledFeaturesCommand();
	}
	
	public static IViewLogCommand createViewLogCommand(String instLoc) {
		// The install location is passed to the view-log command unchanged.
		return new ViewLogCommand(instLoc);
	}
	
	public static IViewLicenseCommand createViewLicenseCommand() {
		return new ViewLicenseCommand();
	}
	public static IGenerateResponseFileCommand createGenerateResponseFileCommand() {
		return new GenerateResponseFileCommand();
	}
}
