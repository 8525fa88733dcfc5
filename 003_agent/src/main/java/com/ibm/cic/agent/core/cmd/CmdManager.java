/*
 * Registers the agent's command-line commands and switches with the base manager, giving each one
 * its names, its parameter kind and whether it is hidden. Most switches go through the two top
 * helpers, which pass a null parent link. The few options that belong to one command are
 * registered through define with the link returned for that command. The PARAM_ kind and the
 * hidden flag are passed to define unchanged.
 */
package com.ibm.cic.agent.core.cmd;

import com.ibm.cic.common.core.cmd.ACmdManager;
import com.ibm.cic.common.core.cmd.ICmdLink;

/**
 * The commands and switches of the agent's command line, with the parameter each takes. Switches
 * used only by the launchers and by the agent when it relaunches itself are hidden.
 */
public class CmdManager extends ACmdManager implements ICmdCnst {

	/**
	 * Readable names for define's hidden flag; SHOWN is false, so a switch registered with it is
	 * not hidden.
	 */
	private static final boolean HIDDEN = true;
	private static final boolean SHOWN = false;

	/**
	 * Registers one top-level switch under several names at once, usually a long and a short
	 * spelling, with the hidden flag chosen by the caller.
	 */
	private void top(String[] names, int kind, boolean hidden) {
		define(names, kind, null, hidden);
	}

	/**
	 * Single-name form; switches registered through it are never hidden.
	 */
	private void top(String name, int kind) {
		define(new String[] { name }, kind, null, SHOWN);
	}

	/**
	 * The array form is used wherever a switch has an alias or must be hidden, and the single-name
	 * form is used otherwise.
	 */
	protected void defineCommands() {
		top(new String[] { CMD_HELP, CMD_HELP_1, CMD_HELP_2 }, PARAM_NONE, SHOWN);

		// run mode
		top(new String[] { CMD_SILENT, CMD_SILENT_1 }, PARAM_NONE, SHOWN);
		top(new String[] { CMD_CONSOLE, CMD_CONSOLE_1 }, PARAM_NONE, SHOWN);
		// Written as a literal rather than a constant; it takes one value and is hidden.
		top(new String[] { "-webMode" }, PARAM_ONE, HIDDEN); //$NON-NLS-1$
		top(new String[] { CMD_SERVER }, PARAM_NONE, HIDDEN);
		top(new String[] { CMD_MODE }, PARAM_ONE, HIDDEN);
		top(new String[] { CMD_SECURE }, PARAM_NONE, HIDDEN);
		top(CMD_PORTABLE, PARAM_NONE);

		// licence, rights, identity
		top(CMD_ACCEPTLICENSE, PARAM_NONE);
		top(new String[] { CMD_ACCESS_RIGHTS, CMD_ACCESS_RIGHTS_1 }, PARAM_ONE, SHOWN);
		top(new String[] { CMD_ISADMIN }, PARAM_NONE, HIDDEN);
		top(new String[] { CMD_TOOL_ID }, PARAM_ONE, HIDDEN);

		// logging, recording, progress
		top(new String[] { CMD_LOG, CMD_LOG_1 }, PARAM_ONE, SHOWN);
		top(CMD_RECORD, PARAM_ONE);
		top("-showProgress", PARAM_NONE); //$NON-NLS-1$
		top("-showVerboseProgress", PARAM_NONE); //$NON-NLS-1$
		top(CMD_VERBOSE, PARAM_NONE);

		// locations
		top(new String[] { CMD_DATALOCATION, CMD_DATALOCATION_1 }, PARAM_ONE, SHOWN);
		top(new String[] { CMD_SKIPINSTALL, CMD_SKIPINSTALL_1 }, PARAM_ONE, SHOWN);
		top(CMD_INSTALLATIONDIRECTORY, PARAM_ONE);
		top(CMD_SHARED_RESOURCES_DIRECTORY, PARAM_ONE);
		top(CMD_ECLIPSELOCATION, PARAM_ONE);
		top(CMD_ECLIPSEDIR, PARAM_ONE);

		// what to install
		top("-repositories", PARAM_LIST); //$NON-NLS-1$
		top(CMD_PREFERENCES, PARAM_MAP);
		top(CMD_PROPERTIES, PARAM_MAP);
		top(CMD_INSTALLFIXES, PARAM_ONE);
		top("-features", PARAM_NONE); //$NON-NLS-1$
		top("-long", PARAM_NONE); //$NON-NLS-1$

		// commands
		top(CMD_INSTALL, PARAM_PACKAGES);
		top(CMD_UNINSTALL, PARAM_PACKAGES);
		top(CMD_UNINSTALLALL, PARAM_NONE);
		top(new String[] { CMD_INSTALLALL, CMD_INSTALLALL_1 }, PARAM_NONE, SHOWN);
		top(new String[] { CMD_UPDATEALL, CMD_UPDATEALL_1 }, PARAM_NONE, SHOWN);
		// The returned link is kept so that the two feature options can be attached to modify as
		// its sub-options.
		ICmdLink modify = define(new String[] { CMD_MODIFY }, PARAM_PACKAGES, null, SHOWN);
		// Both feature options take one value and are registered under modify rather than at the
		// top level.
		define(new String[] { CMD_MODIFY_ADD_FEATURES }, PARAM_ONE, modify, SHOWN);
		define(new String[] { CMD_MODIFY_REMOVE_FEATURES }, PARAM_ONE, modify, SHOWN);
		top(CMD_ROLLBACK, PARAM_PACKAGES);
		top(CMD_IMPORT, PARAM_NONE);
		top(CMD_LIST_INSTALLED_PACKAGES, PARAM_NONE);
		top("listAvailablePackages", PARAM_NONE); //$NON-NLS-1$
		top("listAvailableFixes", PARAM_NONE); //$NON-NLS-1$
		top(CMD_LIST_INSTALLED_FEATURES, PARAM_OPTIONAL);
		top(CMD_LIST_INSTALLATION_DIRECTORIES, PARAM_NONE);
		top(CMD_VIEWLOG, PARAM_OPTIONAL);
		top(CMD_VIEWLICENSE, PARAM_PACKAGES);
		// The output option is tied to this link in the same way, so it belongs to the response
		// file command.
		ICmdLink generate = define(new String[] { CMD_GENERATE_RESPONSE_FILE }, PARAM_NONE, null, SHOWN);
		define(new String[] { CMD_OUTPUT }, PARAM_ONE, generate, SHOWN);
		top(CMD_EXPORTINSTALLDATA, PARAM_ONE);
		top(CMD_ENCRYPTSTRING, PARAM_ONE);
		top(CMD_SAVECREDENTIAL, PARAM_NONE);
		top(new String[] { CMD_INPUT, CMD_INPUT_1 }, PARAM_ONE, SHOWN);
		top(new String[] { CMD_VERSION, CMD_VERSION_1 }, PARAM_NONE, SHOWN);
		// Hidden and takes no value; like the other hidden switches, it is left out of help.
		top(new String[] { "deleteSavedFiles" }, PARAM_NONE, HIDDEN); //$NON-NLS-1$

		// purge
		top(CMD_PURGEALL, PARAM_NONE);
		top(CMD_PURGEDATA, PARAM_NONE);
		top(CMD_PRESERVEPREFS, PARAM_NONE);

		// credentials
		top(new String[] { CMD_PASSWORDKEY, CMD_PASSWORDKEY_1 }, PARAM_ONE, SHOWN);
		top("-keyring", PARAM_ONE); //$NON-NLS-1$
		top("-password", PARAM_ONE); //$NON-NLS-1$
		top(CMD_USERNAME, PARAM_ONE);
		top(CMD_USERPASSWORD, PARAM_ONE);
		top(CMD_PASSPORTADVANTAGE, PARAM_NONE);
		top("-connectPassportAdvantage", PARAM_NONE); //$NON-NLS-1$

		// proxy
		top(CMD_PROXYHOST, PARAM_ONE);
		top(CMD_PROXYPORT, PARAM_ONE);
		top(CMD_PROXYUSERNAME, PARAM_ONE);
		top(CMD_PROXYUSERPASSWORD, PARAM_ONE);
		top(CMD_USESOCKS, PARAM_NONE);

		// input and validation
		top(CMD_URL, PARAM_ONE);
		top(CMD_INSTALLURL, PARAM_ONE);
		// The only hidden switch whose value is optional.
		top(new String[] { CMD_LIVEINPUT }, PARAM_OPTIONAL, HIDDEN);
		top(CMD_VALIDATE, PARAM_NONE);
		top(CMD_IGNOREREPOSITORYDIGEST, PARAM_NONE);
		top(CMD_VARIABLES, PARAM_MAP);

		// process control and restart
		top(CMD_STOP_BLOCKING_PROCESSES, PARAM_NONE);
		// The restart and reinstall switches are hidden, while the enterprise deployment tools
		// switch between them is shown.
		top(new String[] { CMD_RESTARTPACKAGE }, PARAM_NONE, HIDDEN);
		top(new String[] { CMD_RESTART_SCRIPT_LOCATION }, PARAM_ONE, HIDDEN);
		top(new String[] { CMD_REINSTALL_IM }, PARAM_NONE, HIDDEN);
		top(CMD_ENTERPRISE_DEPLOYMENT_TOOLS, PARAM_NONE);
		top(new String[] { CMD_LAUNCHER_INI }, PARAM_ONE, HIDDEN);
		top(new String[] { CMD_LAUNCHER_SUPPRESS_ERRORS }, PARAM_NONE, HIDDEN);
		top(new String[] { CMD_LAUNCHER_RUN_JVM_OUT_OF_PROC }, PARAM_NONE, HIDDEN);
	}
}
