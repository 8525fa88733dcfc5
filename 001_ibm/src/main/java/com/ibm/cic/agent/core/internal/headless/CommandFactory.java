package com.ibm.cic.agent.core.internal.headless;

import com.ibm.cic.agent.core.internal.commands.Input;
import com.ibm.cic.agent.core.internal.commands.InstallAllCommand;
import com.ibm.cic.agent.core.internal.commands.InstallCommand;
import com.ibm.cic.agent.core.internal.commands.InstallContextCommand;
import com.ibm.cic.agent.core.internal.commands.LicenseCommand;
import com.ibm.cic.agent.core.internal.commands.PreferenceCommand;
import com.ibm.cic.agent.core.internal.commands.ProfileCommand;
import com.ibm.cic.agent.core.internal.commands.RollbackCommand;
import com.ibm.cic.agent.core.internal.commands.ServerCommand;
import com.ibm.cic.agent.core.internal.commands.UninstallCommand;
import com.ibm.cic.agent.core.internal.commands.UpdateAllCommand;
import com.ibm.cic.agent.core.internal.commands.ValidateAllCommand;
import com.ibm.cic.agent.core.internal.commands.ValidateCommand;

/**
 * This class allows the creation of a new set of commands
 * 
 */
public final class CommandFactory {



    /**
     * @return a new command script
     */
    public static IInput createCommandScript() {
        // Every factory method builds a fresh instance on each call, so callers never share
        // command state.
        return new Input();
    }

    /**
     * @return a new install command
     */
    public static IInstallCommand createInstallCommand() {
        return new InstallCommand();
    }

    /**
     * @return a new uninstall command
     */
    public static IUninstallCommand createUnInstallCommand() {
        return new UninstallCommand();
    }

    /**
     * @param id
     *            the profile id
     * @return a new profile command for the specified id
     */
    public static IProfileCommand createProfileCommand(String id) {
        return new ProfileCommand(id);
    }

    /**
     * Two-id form creates a context directly under the profile, with no parent context.
     */
    public static IInstallContextCommand createInstallContextCommand(String profileId,
        String contextId) {
        return new InstallContextCommand(profileId, contextId);
    }

    /**
     * Three-id form nests the new context under parentContextId within the same profile.
     */
    public static IInstallContextCommand createInstallContextCommand(String profileId,
        String parentContextId, String contextId) {
        return new InstallContextCommand(profileId, parentContextId, contextId);
    }

    /**
     * @return a new preference command
     */
    public static IPreferenceCommand createPreferenceCommand() {
        return new PreferenceCommand();
    }

    /**
     * @return a new server command
     */
    public static IServerCommand createServerCommand() {
        return new ServerCommand();
    }

    /**
     * @return a new validate command
     */
    public static IValidateCommand createValidateCommand() {
        return new ValidateCommand();
    }
    
    /**
     * @return a new validate all command
     */
    public static IValidateAllCommand createValidateAllCommand() {
        return new ValidateAllCommand();
    }
    


    /**
     * Returned type extends IInstallCommand, so offerings are added and jobs built the same way as
     * for install.
     */
    public static IRollbackCommand createRollbackCommand() {
        return new RollbackCommand();
    }

    /**
     * Unlike install, no offerings are added first; the command itself stands for all of them.
     */
    public static IUpdateAllCommand createUpdateAllCommand() {
        return new UpdateAllCommand();
    }

    public static IInstallAllCommand createInstallAllCommand() {
    	return new InstallAllCommand();
	}

    /**
     * @return a new command to set the agent's license preferences
     */
    public static ILicenseCommand createLicenseCommand() {
        return new LicenseCommand();
    }
}
