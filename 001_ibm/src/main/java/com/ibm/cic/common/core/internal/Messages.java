/*
 * Holds the translated user-facing strings for logging, preferences, the command line,
 * repositories, progress and filters. Eclipse NLS fills each public static String field from the
 * messages properties bundle when the class loads, matching fields to keys by exact name. Callers
 * read the fields directly; the class has no instances and no methods of its own.
 */
package com.ibm.cic.common.core.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; the static initializer passes the same name as a literal
	 * string.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.internal.messages"; //$NON-NLS-1$

	/**
	 * Private, so the class is used only through its static fields and never instantiated.
	 */
	private Messages() {
	}

	/**
	 * Texts for the logging subsystem. Each field name must equal a key in the bundle, so renaming
	 * a field without renaming its key leaves the field holding the NLS missing-message text
	 * instead of a translation.
	 */
	public static String ConsoleLog_Error_Formatting_Record;
	public static String FileLog_Log_File;
	public static String FileLog_Install_Log;
	public static String FileLog_Level;
	public static String FileLog_Time;
	public static String FileLog_Message;
	public static String FileLog_Started_At;
	public static String FileLog_Failed_To_Find_Resource;
	public static String FileLog_Error_Reading_Resource;
	public static String FileLog_Error_Writing;
	public static String FileLog_Creating;
	public static String FileLog_All_Log_Files;
	public static String FileLog_Date;
	public static String FileLog_Entries;
	public static String FileLog_Errors;
	public static String FileLog_Warnings;
	public static String FileLog_Log_File_Heading;
	public static String FileLog_Error_Reading;
	public static String FileLog_Did_Not_Find_Element;
	public static String FileLog_Failed_To_Delete;
	public static String LogListener_Unexpected_Exception_During_Logging;
	public static String LogManager_Error_Setting_Up_Logging;
	public static String LogManager_Initial_Log_File;
	public static String LogManager_Error_Reading_Log_Properties;
	public static String LogManager_No_Log_Properties_File_Found;
	public static String LogManager_Log_Properties_File;
	public static String LogManager_Bad_Level_Name;
	public static String LogManager_Sample_Debug_Properties;
	public static String Util_Unexpected_Exception_In_ToString;
	public static String Logger_Stop_Called_Without_Matching_Start;
	public static String Logger_Elapsed_Time_Seconds_For;

	/**
	 * Preference texts come in Label and Desc pairs that share a stem. Adding a preference means
	 * adding both fields here and both keys to the properties file; removing one needs both
	 * removed together.
	 */
	public static String Prefs_OfferingVersionRangeLabel;
	public static String Prefs_OfferingVersionRangeDesc;

	public static String Prefs_OfferingAutoUpdateLabel;
	public static String Prefs_OfferingAutoUpdateDesc;
	
	public static String Prefs_IncludedOfferingsLabel;
	public static String Prefs_IncludedOfferingsDesc;
	
	public static String Prefs_ConfigLocationLabel;
	public static String Prefs_ConfigLocationDesc;

	public static String Prefs_EclipseCacheLocationLabel;
	public static String Prefs_EclipseCacheLocationDesc;

	public static String Prefs_ServiceRepositoryMapLabel;
	public static String Prefs_ServiceRepositoryMapDesc;

	public static String Prefs_InstallRegistryLocationLabel;
	public static String Prefs_InstallRegistryLocationDesc;

	public static String Prefs_InstallDataLocationLabel;
	public static String Prefs_InstallDataLocationDesc;	
	
	public static String Prefs_LogLocationLabel;
	public static String Prefs_LogLocationDesc;

	public static String Prefs_AgentPromptOnExitLabel;
	public static String Prefs_AgentPromptOnExitDesc;

	public static String Prefs_DefaultProfileLocationLabel;
	public static String Prefs_DefaultProfileLocationDesc;

	/**
	 * Proxy preference pairs follow the same scheme, except that the UseSocks description ends in
	 * Descr, so its key in the bundle must keep that spelling.
	 */
	public static String ProxyPrefs_EnabledLabel;
	public static String ProxyPrefs_EnabledDesc;
	
	public static String ProxyPrefs_HostLabel;
	public static String ProxyPrefs_HostDesc;
	
	public static String ProxyPrefs_PortLabel;
	public static String ProxyPrefs_PortDesc;

	public static String ProxyPrefs_SocksHostLabel;
	public static String ProxyPrefs_SocksHostDesc;
	
	public static String ProxyPrefs_SocksPortLabel;
	public static String ProxyPrefs_SocksPortDesc;
	
	public static String ProxyPrefs_UseSocksLabel;
	public static String ProxyPrefs_UseSocksDescr;
	
	public static String Prefs_RepositorySpecialSettingsLabel;
	public static String Prefs_RepositorySpecialSettingsDesc;

	public static String Prefs_RepositoryIsOpenLabel;
	public static String Prefs_RepositoryIsOpenDesc;

	public static String Prefs_RepositoryLocationsLabel;
	public static String Prefs_RepositoryLocationsDesc;

	/**
	 * The doubled PrefsPrefs prefix is part of these key names and must stay exactly as written
	 * here and in the bundle.
	 */
	public static String PrefsPrefs_UseAuthenticationLabel;
	public static String PrefsPrefs_UseAuthenticationDesc;
	
	public static String PrefsPrefs_IdLabel;
	public static String PrefsPrefs_IdDesc;
	
	public static String PrefsPrefs_PwdLabel;
	public static String PrefsPrefs_PwdDesc;

	public static String PrefsPrefs_HostLabel;
	public static String PrefsPrefs_HostDesc;
	
	public static String PrefsPrefs_LocationLabel;
	public static String PrefsPrefs_LocationDesc;
	
	public static String PrefsPrefs_LicensePolicyLocationLabel;
	public static String PrefsPrefs_LicensePolicyLocationDesc;
	
	public static String Prefs_ConnectTimeoutLabel;
	public static String Prefs_ConnectTimeoutDesc;
	
	public static String Prefs_ReadTimeoutLabel;
	public static String Prefs_ReadTimeoutDesc;
	/**
	 * From here on the pairs are not separated by blank lines, but they still follow the Label and
	 * Desc scheme.
	 */
	public static String Prefs_DownloadAutoRetryCountLabel;
	public static String Prefs_DownloadAutoRetryCountDesc;
	public static String Prefs_DisplayInternalVersionLabel;
	public static String Prefs_DisplayInternalVersionDesc;
	public static String Prefs_PassportAdvantageEnabledLabel;
	public static String Prefs_PassportAdvantageEnabledDesc;
	public static String Prefs_SearchForUpdatesLabel;
	public static String Prefs_SearchForUpdatesDesc;
	public static String Prefs_SslNonsecureModeLabel;
	public static String Prefs_SslNonsecureModeDesc;
	public static String Prefs_HttpDisablePreemptiveAuthenticationLabel;
	public static String Prefs_HttpDisablePreemptiveAuthenticationDesc;
	public static String Prefs_PreserveDownloadedArtifactsLabel;
	public static String Prefs_PreserveDownloadedArtifactsDesc;
	public static String Prefs_ImportEnabledLabel;
	public static String Prefs_ImportEnabledDesc;
	public static String Prefs_LicenseAutoPekLabel;
	public static String Prefs_LicenseAutoPekDesc;
	public static String Prefs_ShowInformationLogLabel;
	public static String Prefs_ShowInformationLogDesc;
	public static String Prefs_ShowNoteLogLabel;
	public static String Prefs_ShowNoteLogDesc;
	public static String Prefs_ShowWarningLogLabel;
	public static String Prefs_ShowWarningLogDesc;
	public static String Prefs_ShowErrorLogLabel;
	public static String Prefs_ShowErrorLogDesc;
	/**
	 * Command-line, settings, context and password texts that stand alone rather than in Label and
	 * Desc pairs.
	 */
	public static String CmdLine_Missing_Parameter;
	public static String CmdLine_Help_Header;
	public static String CmdOp_Unknown_Preferences;
	public static String CommonSettings_Error_OnlyInstallingNonAdminCanRunIM;
	public static String ContextState_Strict_Fragment_Does_Not_Apply;
	public static String PasswordKey_KeyWasNotSetByTheUser;

	/**
	 * Repository status and error texts. Each field needs a key of the same name, or it shows the
	 * missing-message text at run time.
	 */
	public static String Repo_GroupStatus;
	public static String Repo_CantAddExistingRepository;
	public static String Repo_CantCreateRepository;
	public static String Repo_CantAccessRepository;
	public static String Repo_RepositoryLocationIsNotProvided;
	public static String Repo_RepositoryIsNotWritable;
	public static String Repo_ContentNotFromRepository;
	public static String Repo_ContentCantBeResolved;
	public static String Repo_RepositoryInfoDoesNotMatch;
	public static String Repo_ContentTypeNotAllowedInRepository;
	public static String Repo_ContentElementCantBeSaved;
	public static String Repo_RepositoryRemoveFailed;
	public static String Repo_RepositoryClearFailed;
	public static String Repo_UnsupportedLayoutPolicy;
	public static String Repo_UnsupportedLayoutPolicyVersion;
	public static String Repo_RepositoryType;
	public static String Repo_RepositoryTypeVersion;
	public static String Repo_CantAddRepositoryTroubleShooting;
	/**
	 * The numbered TroubleShooting fields are separate keys, so each one needs its own entry in
	 * the bundle; adding a fifth means a new field and a new key.
	 */
	public static String Repo_CantAddRepositoryTroubleShooting_1;
	public static String Repo_CantAddRepositoryTroubleShooting_2;
	public static String Repo_CantAddRepositoryTroubleShooting_3;
	public static String Repo_CantAddRepositoryTroubleShooting_4;
	
	/**
	 * The Monitor and Filter fields map one-to-one to keys of the same names, and the part after
	 * the underscore is part of each key.
	 */
	public static String Monitor_getAllContentElements;
	public static String Monitor_getShareableEntities;
	public static String Monitor_findOffering;
	public static String Monitor_findUpdate;
	public static String Monitor_findFix;
	public static String Monitor_findShareableEntity;
	public static String Monitor_findInstallableUnit;
	public static String Monitor_findAssembly;
	public static String Monitor_findShareableUnit;
	public static String Monitor_resolveOffering;
	public static String Monitor_getElements;
	public static String Monitor_getFileNames;
	public static String Monitor_processing;
	
	public static String Filter_packages;
	public static String Filter_ses;
	public static String Filter_sus;
	public static String Filter_assemblies;
	public static String Filter_fixes;

	public static String SelectorExpander_Discarding_inconsistent_duplicate_iu;
	
	public static String ZipFileHandler_FormatProblem;
	public static String ZipFileHandler_IOProblem;

	/**
	 * The Lable spelling is part of these keys and must match the bundle exactly.
	 */
	public static String OfferingUtil_offeringOrFixLable1;
	public static String OfferingUtil_offeringOrFixLable2;
	
	public static String CommonSettings_Error_NoAdministratorPrivileges;

	public static String XMLFormatter_CausedBy;

	public static String CicCommonSettings_badInstanceArea;

	public static String GroupMode_enterAReadableAndWritableApplicationDataLocation;
	public static String Enter_ApplicationDataLocation_Not_Writable;

	public static String SingleProfileNotSupportConsoleMode;
	
	static {
		// Gets the class object through cachedClass, falling back to Class.forName on its own
		// name. A ClassNotFoundException is rethrown as NoClassDefFoundError, so any failure here
		// fails class initialization and every later use of Messages.
		Class c = Messages.cachedClass;
		if (c == null) {
			try {
				c = Class.forName("com.ibm.cic.common.core.internal.Messages");
			} catch (ClassNotFoundException localClassNotFoundException) {
				throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
			}
			cachedClass = c;
		}
		// Assigns every public static non-final String field from the bundle for the current
		// locale by reflection. Fields without a matching key get a placeholder naming the missing
		// message instead of staying null.
		NLS.initializeMessages("com.ibm.cic.common.core.internal.messages", c);
	}
	
	/**
	 * Declared after the static block but has no initializer, so the value assigned there is not
	 * overwritten when static initializers run in textual order. An explicit "= null" initializer
	 * here would reset it after the block has run.
	 */
	static Class cachedClass;
}
