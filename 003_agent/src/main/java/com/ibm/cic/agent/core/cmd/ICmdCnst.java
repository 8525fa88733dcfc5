/*
 * Defines the string constants used to recognize and spell command-line input: the tool ids the
 * agent can be launched as, the options that modify them, and the command words for install,
 * uninstall, export, credential, feature, log and response-file operations. The interface holds no
 * behavior. Its one structured value is a two-row table that pairs each tool id with a localized
 * display name by position. Several options have a second constant, suffixed _1, holding a short
 * or dash-prefixed spelling, and each spelling is its own constant.
 */
package com.ibm.cic.agent.core.cmd;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.cmd.ICicCmdCnst;
import com.ibm.cic.common.core.preferences.CicCommonSettings;

/**
 * Interface fields are implicitly public, static and final, so every constant here is public
 * whether or not the modifier is written. Any class implementing this interface sees these and the
 * inherited ICicCmdCnst constants unqualified.
 */
public interface ICmdCnst extends ICicCmdCnst {

	// main command line tools (IDs)

	public static final String CMD_TOOL_ID_IBMIM = "ibmim"; //$NON-NLS-1$
	public static final String CMD_TOOL_ID_IMCL = "imcl"; //$NON-NLS-1$
	public static final String CMD_TOOL_ID_IIMCL = "iimcl"; //$NON-NLS-1$

	/**
	 * Holds the same string as CMD_INSTALL, so a string comparison alone cannot tell this tool id
	 * from the install command word. CMD_TOOL_ID_UNINSTALL and CMD_UNINSTALL share a value the
	 * same way.
	 */
	public static final String CMD_TOOL_ID_INSTALL = "install"; //$NON-NLS-1$
	/**
	 * Declared without public, yet still public as an interface field; the mixed modifiers in this
	 * file do not change visibility.
	 */
	static final String CMD_TOOL_ID_INSTALLc = "installc"; //$NON-NLS-1$

	static final String CMD_TOOL_ID_USERINST = "userinst"; //$NON-NLS-1$
	public static final String CMD_TOOL_ID_USERINSTc = "userinstc"; //$NON-NLS-1$

	public static final String CMD_TOOL_ID_GROUPINST = "groupinst"; //$NON-NLS-1$
	public static final String CMD_TOOL_ID_GROUPINSTc = "groupinstc"; //$NON-NLS-1$

	static final String CMD_TOOL_ID_SILENTINSTALL = "silentinstall"; //$NON-NLS-1$
	static final String CMD_TOOL_ID_ISILENTINSTALL = "isilentinstall"; //$NON-NLS-1$
	static final String CMD_TOOL_ID_IUSERSILENTINSTALL = "iusersilentinstall"; //$NON-NLS-1$

	static final String CMD_TOOL_ID_UNINSTALL = "uninstall"; //$NON-NLS-1$
	static final String CMD_TOOL_ID_UNINSTALLc = "uninstallc"; //$NON-NLS-1$
	static final String CMD_TOOL_ID_SILENTUNINSTALL = "silentuninstall"; //$NON-NLS-1$

	public static final String CMD_TOOL_ID_IMUTILSc = "imutilsc"; //$NON-NLS-1$
	public static final String CMD_TOOL_ID_IIMUTILSc = "iimutilsc"; //$NON-NLS-1$

	/**
	 * Row 0 lists tool ids and row 1 their localized display names, matched by index, so both rows
	 * must keep the same length (17 each) and the same order when a tool is added or moved. For
	 * example, index 3 is "install" in row 0 and Messages.CMD_TOOL_ID_INSTALL in row 1. The three
	 * silent-install ids and the silent uninstall id have an empty string as their display name.
	 * Row 1 captures the Messages values at the time this interface is initialized.
	 */
	public static final String[][] cmd_id_tools = {

			// Main command names (tool ids)
			// --------------------------------------------------------------------
			{ CMD_TOOL_ID_IBMIM, CMD_TOOL_ID_IMCL, CMD_TOOL_ID_IIMCL,

					CMD_TOOL_ID_INSTALL, CMD_TOOL_ID_INSTALLc,

					CMD_TOOL_ID_USERINST, CMD_TOOL_ID_USERINSTc,

					CMD_TOOL_ID_GROUPINST, CMD_TOOL_ID_GROUPINSTc,

					CMD_TOOL_ID_SILENTINSTALL, CMD_TOOL_ID_ISILENTINSTALL, CMD_TOOL_ID_IUSERSILENTINSTALL,

					CMD_TOOL_ID_UNINSTALL, CMD_TOOL_ID_UNINSTALLc, CMD_TOOL_ID_SILENTUNINSTALL,

					CMD_TOOL_ID_IMUTILSc, CMD_TOOL_ID_IIMUTILSc },

			// Localized command display names
			// --------------------------------------------------------------------
			{ Messages.CMD_TOOL_ID_IBMIM, Messages.CMD_TOOL_ID_IMCL, Messages.CMD_TOOL_ID_IIMCL,

					Messages.CMD_TOOL_ID_INSTALL, Messages.CMD_TOOL_ID_INSTALLc,

					Messages.CMD_TOOL_ID_USERINST, Messages.CMD_TOOL_ID_USERINSTc,

					Messages.CMD_TOOL_ID_GROUPINST, Messages.CMD_TOOL_ID_GROUPINSTc,

					"", "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

					Messages.CMD_TOOL_ID_UNINSTALL, Messages.CMD_TOOL_ID_UNINSTALLC, "", //$NON-NLS-1$

					Messages.CMD_TOOL_ID_IMUTILSc, Messages.CMD_TOOL_ID_IIMUTILSc } };

	// modifiers of main command line tools

	// Access rights
	public static final String CMD_ACCESS_RIGHTS = "-accessRights"; //$NON-NLS-1$
	/**
	 * Short spelling of -accessRights; the three constants below hold its possible values, taken
	 * from CicCommonSettings.AccessRights.
	 */
	public static final String CMD_ACCESS_RIGHTS_1 = "-aR"; //$NON-NLS-1$
	/**
	 * These values come from the enum's toString() at run time, so they are not compile-time
	 * constants. They can't serve as switch case labels, and they follow any change to the enum's
	 * string form rather than a fixed literal.
	 */
	public static final String CMD_ACCESS_RIGHTS_ADMIN = CicCommonSettings.AccessRights.ADMIN_MODE.toString();
	public static final String CMD_ACCESS_RIGHTS_NON_ADMIN = CicCommonSettings.AccessRights.NON_ADMIN_MODE.toString();
	public static final String CMD_ACCESS_RIGHTS_GROUP = CicCommonSettings.AccessRights.GROUP_MODE.toString();

	static final String CMD_MODE = "-mode"; //$NON-NLS-1$
	static final String CMD_MODE_WIZARD = "wizard"; //$NON-NLS-1$

	public static final String CMD_SILENT = "-silent"; //$NON-NLS-1$
	public static final String CMD_SILENT_1 = "-s"; //$NON-NLS-1$
	static final String CMD_CONSOLE = "-consoleMode"; //$NON-NLS-1$
	public static final String CMD_CONSOLE_1 = "-c"; //$NON-NLS-1$

	public static final String CMD_SERVER = "-server"; //$NON-NLS-1$
	static final String CMD_SECURE = "-secure"; //$NON-NLS-1$
	public static final String CMD_ACCEPTLICENSE = "-acceptLicense"; //$NON-NLS-1$
	static final String CMD_PORTABLE = "-portable"; //$NON-NLS-1$
	static final String CMD_STOP_BLOCKING_PROCESSES = "-stopBlockingProcesses"; //$NON-NLS-1$
	static final String CMD_IGNOREREPOSITORYDIGEST = "-ignoreRepositoryDigest"; //$NON-NLS-1$
	public static final String CMD_ISADMIN = "-isAdmin"; //$NON-NLS-1$
	/**
	 * The double-dash --launcher. prefix differs from the single-dash agent options around it, but
	 * a prefix test for "-" still matches both kinds.
	 */
	static final String CMD_LAUNCHER_SUPPRESS_ERRORS = "--launcher.suppressErrors"; //$NON-NLS-1$

	public static final String CMD_LAUNCHER_RUN_JVM_OUT_OF_PROC = "--launcher.runJvmOutOfProc"; //$NON-NLS-1$
	public static final String CMD_LAUNCHER_INI = "--launcher.ini"; //$NON-NLS-1$

	public static final String CMD_RESTARTPACKAGE = "-restartPackage"; //$NON-NLS-1$

	/**
	 * Defined both without and with a leading dash; CMD_INPUT/CMD_INPUT_1,
	 * CMD_UPDATEALL/CMD_UPDATEALL_1 and CMD_INSTALLALL/CMD_INSTALLALL_1 follow the same pattern.
	 */
	public static final String CMD_VERSION = "version"; //$NON-NLS-1$
	public static final String CMD_VERSION_1 = "-version"; //$NON-NLS-1$

	public static final String CMD_LOG = "-log"; //$NON-NLS-1$
	public static final String CMD_LOG_1 = "-l"; //$NON-NLS-1$

	static final String CMD_INPUT = "input"; //$NON-NLS-1$
	static final String CMD_INPUT_1 = "-input"; //$NON-NLS-1$
	static final String CMD_LIST_INSTALLED_PACKAGES = "listInstalledPackages"; //$NON-NLS-1$
	static final String CMD_RECORD = "-record"; //$NON-NLS-1$
	static final String CMD_DATALOCATION = "-dataLocation"; //$NON-NLS-1$
	static final String CMD_DATALOCATION_1 = "-dL"; //$NON-NLS-1$
	public static final String CMD_PROPERTIES = "-properties"; //$NON-NLS-1$

	static final String CMD_SKIPINSTALL = "-skipInstall"; //$NON-NLS-1$
	public static final String CMD_SKIPINSTALL_1 = "-sI"; //$NON-NLS-1$
	public static final String CMD_URL = "-url"; //$NON-NLS-1$
	static final String CMD_INSTALLURL = "-installUrl"; //$NON-NLS-1$
	static final String CMD_LIVEINPUT = "-liveInput"; //$NON-NLS-1$

	public static final String CMD_PASSWORDKEY = "-passwordKey"; //$NON-NLS-1$
	public static final String CMD_PASSWORDKEY_1 = "-pK"; //$NON-NLS-1$
	static final String CMD_ENCRYPTSTRING = "encryptString"; //$NON-NLS-1$

	// install commands
	public static final String CMD_INSTALL = "install"; //$NON-NLS-1$

	public static final String CMD_IMPORT = "import"; //$NON-NLS-1$
	public static final String CMD_UPDATEALL = "updateAll"; //$NON-NLS-1$
	public static final String CMD_UPDATEALL_1 = "-updateAll"; //$NON-NLS-1$
	public static final String CMD_INSTALLALL = "installAll"; //$NON-NLS-1$
	public static final String CMD_INSTALLALL_1 = "-installAll"; //$NON-NLS-1$
	public static final String CMD_ROLLBACK = "rollback"; //$NON-NLS-1$
	public static final String CMD_INSTALLATIONDIRECTORY = "-installationDirectory"; //$NON-NLS-1$
	static final String CMD_SHARED_RESOURCES_DIRECTORY = "-sharedResourcesDirectory"; //$NON-NLS-1$
	static final String CMD_ECLIPSELOCATION = "-eclipseLocation"; //$NON-NLS-1$
	static final String CMD_INSTALLFIXES = "-installFixes"; //$NON-NLS-1$

	// uninstall commands
	public static final String CMD_UNINSTALL = "uninstall"; //$NON-NLS-1$
	/**
	 * Unlike updateAll and installAll, uninstallAll has no dashed variant.
	 */
	public static final String CMD_UNINSTALLALL = "uninstallAll"; //$NON-NLS-1$
	static final String CMD_ECLIPSEDIR = "-dir"; //$NON-NLS-1$

	// export command
	public static final String CMD_EXPORTINSTALLDATA = "exportInstallData"; //$NON-NLS-1$
	public static final String CMD_VALIDATE = "-validate"; //$NON-NLS-1$

	public static final String CMD_PURGEALL = "-purgeAgentAll"; //$NON-NLS-1$
	public static final String CMD_PURGEDATA = "-purgeAgentData"; //$NON-NLS-1$
	public static final String CMD_PRESERVEPREFS = "-preservePreferences"; //$NON-NLS-1$

	public static final String CMD_SAVECREDENTIAL = "saveCredential"; //$NON-NLS-1$
	public static final String CMD_PASSPORTADVANTAGE = "-passportAdvantage"; //$NON-NLS-1$
	public static final String CMD_USERNAME = "-userName"; //$NON-NLS-1$
	public static final String CMD_USERPASSWORD = "-userPassword"; //$NON-NLS-1$
	public static final String CMD_PROXYHOST = "-proxyHost"; //$NON-NLS-1$
	public static final String CMD_PROXYPORT = "-proxyPort"; //$NON-NLS-1$
	public static final String CMD_PROXYUSERNAME = "-proxyUserName"; //$NON-NLS-1$
	public static final String CMD_PROXYUSERPASSWORD = "-proxyUserPassword"; //$NON-NLS-1$
	public static final String CMD_USESOCKS = "-useSOCKS"; //$NON-NLS-1$

	public static final String CMD_VERBOSE = "-verbose"; //$NON-NLS-1$

	public static final String CMD_VARIABLES = "-variables"; //$NON-NLS-1$
	public static final String CMD_RESTART_SCRIPT_LOCATION = "-restartScriptLocation"; //$NON-NLS-1$

	// New Feature list
	public static final String CMD_LIST_INSTALLED_FEATURES = "listInstalledFeatures"; //$NON-NLS-1$
	public static final String CMD_LIST_INSTALLATION_DIRECTORIES = "listInstallationDirectories"; //$NON-NLS-1$

	//New modify commands
	public static final String CMD_MODIFY = "modify"; 	//$NON-NLS-1$
	public static final String CMD_MODIFY_ADD_FEATURES = "-addFeatures"; 	//$NON-NLS-1$
	public static final String CMD_MODIFY_REMOVE_FEATURES = "-removeFeatures"; 	//$NON-NLS-1$
	/**
	 * A lone dash. Because every option here also starts with a dash, a test for a leading dash
	 * alone would treat this value as an option.
	 */
	public static final String CMD_EMPTY_FEATURES = "-";	//$NON-NLS-1$

	public static final String CMD_VIEWLOG = "viewLog"; 	//$NON-NLS-1$
	public static final String CMD_VIEWLICENSE = "viewLicense"; 	//$NON-NLS-1$

	public static final String CMD_REINSTALL_IM = "-reinstallIM"; //$NON-NLS-1$

	/**
	 * A fixed four-character mask whose length does not depend on the text it replaces.
	 */
	public static final String CMD_SENSITIVE_DATA_MASK = "****"; //$NON-NLS-1$

	public static final String CMD_ENTERPRISE_DEPLOYMENT_TOOLS = "-enterpriseDeploymentTools"; //$NON-NLS-1$
	public static final String CMD_GENERATE_RESPONSE_FILE = "generateResponseFile"; //$NON-NLS-1$
	public static final String CMD_OUTPUT = "-output"; //$NON-NLS-1$

}
