/*
 * Holds the single-letter command keys that the agent's console wizards and pages accept, adding
 * to the keys inherited from ConCommonCommandKeys. The String fields are compile-time constants
 * that Java inlines into the code using them, so changing a letter means recompiling those
 * callers.
 */
package com.ibm.cic.agent.internal.console;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;

public class ConCommandKeys extends ConCommonCommandKeys {

	public static final String key_G = "G"; //$NON-NLS-1$

	public static final String key_L = "L"; //$NON-NLS-1$
	public static final String key_M = "M"; //$NON-NLS-1$
	public static final String key_K = "K"; //$NON-NLS-1$
	public static final String key_S = "S"; //$NON-NLS-1$
	public static final String key_T = "T"; //$NON-NLS-1$

	public static final String WizardUninstall_Finish = "U";
	public static final String WizardInstall_Finish = "I";
	public static final String WizardInstall_CheckForOtherVersion = "O"; //$NON-NLS-1$

	/**
	 * Each of these arrays holds one key, and "U" also appears in WizardUninstall_Finish above, so
	 * the same letter is reused across groups.
	 */
	public static final String[] keys_WizardUpdate_Finish = { "U" };
	public static final String[] keys_Update = { "U" };
	public static final String[] keys_WizardModify_Finish = { "M" };
	public static final String[] keys_WizardRollBack_Finish = { "R" };

	public static final String PageWelcome_About = "A";
	public static final String PageWelcome_Preference = "P";
	public static final String PageWelcome_ExportData = "E";
	/**
	 * Reuses key_L, so changing key_L also changes this welcome-page key; the same holds for key_S
	 * below.
	 */
	public static final String PageWelcome_ViewLog = key_L;
	public static final String PageWelcome_ViewInstallHistory = key_S;
	public static final String PageWelcome_ViewInstalledPkg = "V";
	public static final String PageWelcome_Help = "H";

	/**
	 * "V" is also PageWelcome_ViewInstalledPkg.
	 */
	public static final String PageUninstall_ViewCL = "V";

	public static final String PagePreference_RestoreDefault = "R";
	public static final String PagePreference_Apply = "A";
	public static final String PagePreference_Rep_ClearCredential = "C";
	public static final String PagePreference_Rep_Add = "D";

}
