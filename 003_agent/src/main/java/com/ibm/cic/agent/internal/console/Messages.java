/*
 * Holds the console agent's user-visible text as static String fields that are filled once from an
 * externalized properties bundle when the class is first used. The class extends Eclipse's NLS,
 * whose initializeMessages call in the static initializer loads the bundle named by BUNDLE_NAME
 * and assigns each property value to the public static field whose name equals the property key.
 * Callers read the fields directly, and the values are fixed for the life of the class. The class
 * keeps no other state and has no methods of its own.
 */
package com.ibm.cic.agent.internal.console;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS only inherits its static helpers; the subclassing itself drives nothing, and the
 * link to the loader is the class literal passed to initializeMessages in the static block. Every
 * field meant to be filled must stay public, static, non-final and of type String, because NLS
 * finds and writes these fields by reflection. A final field could not be assigned that way.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle, which NLS turns into a path by replacing dots with slashes and
	 * adding .properties, resolving to messages.properties in this package. For a locale such as
	 * fr_CA, NLS tries the more specific variants first (messages_fr_CA, then messages_fr) before
	 * the base file, so translations go in suffixed sibling files. The NON-NLS marker keeps
	 * Eclipse's externalization tooling from flagging this literal as translatable text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.console.messages"; //$NON-NLS-1$
	/**
	 * Each field name below is its property key, and keys are case-sensitive. Renaming a field
	 * therefore means renaming the key in the base file and in every locale file. If only one side
	 * changes, NLS leaves the field without a loaded value and fills it with a placeholder naming
	 * the missing key rather than null.
	 */
	public static String ConPageOpenRepository_continueWithDiskOrRepoAtCurrentLocation;
	public static String ConPageOpenRepository_enterNewLocation;
	public static String ConPageOpenRepository_enterNewLocationBreadCrumb;
	public static String ConPageOpenRepository_enterNewLocationForDiskOrAlternativeRepo;
	public static String ConPageOpenRepository_insertDisk1OrSpecifyAlternative;
	public static String ConPageOpenRepository_locationInfo;
	public static String ConPageOpenRepository_specifyRepoForFix;
	public static String ConPageOpenRepository_specifyRepoForPackage;

	/**
	 * The order of declaration and the blank-line grouping have no effect on loading. NLS matches
	 * fields to keys by name, not by position, so new entries can go anywhere in the class.
	 */
	public static String PageShare_ReturnToPrevious;
	public static String PageExit_Question;
	public static String PageUnimplemented_Header;
	public static String PageUnimplemented_NotAvailable;
	public static String PageUnimplemented_Detail;
	/**
	 * Until the static initializer has run, every one of these fields is null. Java runs that
	 * initializer on first access to any field, and the JVM's class-initialization lock makes the
	 * loaded values visible to all threads that touch the class afterwards.
	 */
	public static String PageUninstall_Header;
	public static String PageUninstall_SelectPG;
	public static String PageUninstall_NoPkgToUninstall;
	public static String PageUninstall_Pkg_Header;
	public static String PageUninstall_Pkg_InstalledPkg;
	public static String PageUninstall_Pkg_SelectAll;
	public static String PageUninstall_Pkg_UnselectAll;
	public static String PageInstallSummary_Translation;
	public static String PageUninstall_Summary_Pkg;
	public static String PageUninstall_Summary_Fix;
	public static String PageUninstall_Summary_PkgGroup;
	public static String PageUninstall_Summary_ViewCL;
	public static String PageUninstall_Summary_GenerateResponseFile;
	public static String PageUninstall_CompletionPage_Success;
	public static String PageUninstall_CompletionPage_Problems;
	/**
	 * A property key that has no matching field here is not turned into anything a caller can
	 * read. Text added to the properties file therefore also needs a field before code can use it.
	 */
	public static String WizardUpdate_UpdateBtn;
	public static String PageUpdate_Header;
	public static String PageUpdate_SelectPG;
	public static String PageUpdate_UpdateAll;
	public static String PageUpdate_UpdateNone;
	public static String PageUpdate_NoPkgToUpdate;
	public static String PageUpdate_NoUpdatesAreAvailable;
	public static String PageUpdate_Pkg_Header;
	public static String PageUpdate_Pkg_PgGroup;
	public static String PageUpdate_Pkg_PgName;
	public static String PageUpdate_Pkg_SelectRecommended;
	public static String PageUpdate_Pkg_ShowAll;
	public static String PageUpdate_Pkg_ShowRecommended;
	public static String PageUpdate_Pkg_NoOfferingsToUpdate;
	public static String PageUpdate_Pkg_NoUpdatesForOfferings;
	public static String PageUpdate_Summary_GenerateResponseFile;
	public static String PageUpdate_Summary_InstallFeature;
	public static String PageUpdate_Summary_RemoveFeature;
	public static String PageUpdate_Summary_Fixes;
	public static String PageUpdate_CompletionPage_Success;
	public static String PageUpdate_CompletionPage_Problems;
	/**
	 * The values are plain strings with no substitution applied at load time. Any placeholders
	 * inside a value are left for the calling code to fill in.
	 */
	public static String WizardRollBack_RollBackBtn;
	public static String PageRollBack_Header;
	public static String PageRollBack_SelectPG;
	public static String PageRollBack_NoPkgToRollBack;
	public static String PageRollBack_NoRollBacksAreAvailable;
	public static String PageRollBack_Pkg_Header;
	public static String PageRollBack_Pkg_PgGroup;
	public static String PageRollBack_Pkg_PgName;
	public static String PageRollBack_CompletionPage_Success;
	public static String PageRollBack_CompletionPage_Problems;
	public static String PageRollBack_Summary_GenerateResponseFile;
	public static String ConDataCtxtRollbackVersionSelector_SearchRollback;
	/**
	 * These fields are mutable static state shared by the whole console. Assigning one at runtime
	 * would change that text for every later reader, so callers should only read them.
	 */
	public static String WizardModify_ModifyBtn;
	public static String PageModify_Header;
	public static String PageModify_SelectPG;
	public static String PageModify_NoPkgToModify;
	public static String PageModify_Summary_InstallFeature;
	public static String PageModify_Summary_RemoveFeature;
	public static String PageModify_Summary_PkgsName;
	public static String PageModify_Summary_GenerateResponseFile;
	public static String PageModify_CompletionPage_Success;
	public static String PageModify_CompletionPage_Problems;
	/**
	 * Many entries in this preference group differ from one another only by suffix. A typo in a
	 * suffix is not caught at compile time and shows up only at runtime as placeholder text.
	 */
	public static String PagePreference_ReturnToMainMenu;
	public static String PagePreference_Header;
	public static String PagePreference_RestoreDefault;
	public static String PagePreference_Apply;
	public static String PagePreference_Back;
	public static String PagePreference_Return;
	public static String PagePreference_SaveAllChanges;
	public static String PagePreference_NonEditable;
	public static String PagePreference_Repository;
	public static String PagePreference_Rep_Add;
	public static String PagePreference_Rep_ClearCredential;
	public static String PagePreference_Rep_Header;
	public static String PagePreference_Rep_Reps;
	public static String PagePreference_Rep_ServiceRep;
	public static String PagePreference_RepAdd_Header;
	public static String PagePreference_RepAdd_Location;
	public static String PagePreference_RepEdit_Cancel;
	public static String PagePreference_RepEdit_Close;
	public static String PagePreference_RepEdit_Down;
	public static String PagePreference_RepEdit_Header;
	public static String PagePreference_RepEdit_Open;
	public static String PagePreference_RepEdit_Remove;
	public static String PagePreference_RepEdit_Rep;
	public static String PagePreference_RepEdit_TestConnection;
	public static String PagePreference_RepEdit_Up;
	public static String PagePreference_Rep_Not_Editable;
	public static String PagePreference_UpdateIM;
	public static String PagePreference_SearchIMUpdate_Des;
	public static String PagePreference_Appearance;
	public static String PagePreference_Appearance_ShowInternalVersion;
	public static String PagePreference_PassportAdvantage;
	public static String PagePreference_PPA_Connect;
	public static String PreferencePage_PPA_noOfferingsMsg;
	public static String PagePreference_PPA_Connect_Cancel;
	public static String PagePreference_FilesForRollback;
	/**
	 * The prefixes in this group are not uniform: some start with PagePreference_, others with
	 * PreferencePage_ or DownloadCachePreferencePage_. The property keys must carry each prefix
	 * exactly as written here.
	 */
	public static String DownloadCachePreferencePage_CleanUp_Button;
	public static String DownloadCachePreferencePage_PreserveCache_Button;
	public static String PagePreference_Internet;
	public static String PreferencePage_Internet_NonsecureModeButton;
	public static String PreferencePage_Internet_Permanent;
	public static String PreferencePage_Internet_SessionOnly;
	public static String PagePreference_Proxy;
	public static String PagePreference_Proxy_Http;
	public static String PagePreference_Proxy_Ftp;
	public static String PagePreference_Proxy_UseHttpProxy;
	public static String PagePreference_Proxy_UseSocks;
	public static String PagePreference_Proxy_Host;
	public static String PagePreference_Proxy_Port;
	public static String PagePreference_Socks_Host;
	public static String PagePreference_Socks_Port;
	public static String PagePreference_Proxy_Host_Enter;
	public static String PagePreference_Proxy_Port_Enter;
	public static String PagePreference_Socks_Host_Enter;
	public static String PagePreference_Socks_Port_Enter;
	public static String PagePreference_Proxy_Host_Des;
	public static String PagePreference_Proxy_Port_Des;
	public static String PagePreference_Socks_Host_Des;
	public static String PagePreference_Socks_Port_Des;
	public static String PagePreference_Proxy_InvalidHost;
	public static String PagePreference_Socks_InvalidHost;
	/**
	 * Entries that share a prefix are not tied together in any way. Each one resolves on its own,
	 * so one missing key affects only its own field.
	 */
	public static String PageInstall_Header;
	public static String PageInstallFix_Header;
	public static String PageInstallFix_Select;
	public static String PageInstallFix_FixNode;
	public static String PageInstallFix_Search;
	public static String PageInstallFix_CheckForFix;
	public static String PageInstallFix_Edit_Return;
	public static String PageInstallFix_Edit_Select;
	public static String PageInstallFix_Edit_Unselect;
	public static String PageInstallFix_Edit_SelectRecommended;
	public static String PageInstallFix_Edit_SelectAll;
	public static String PageInstallFix_Edit_UnselectAll;
	public static String PageInstall_Edit_Header;
	public static String PageInstall_Edit_Select;
	public static String PageInstall_Edit_Unselect;
	public static String PageInstall_Edit_OtherVersions;
	public static String PageInstall_SearchOtherVersion;
	public static String PageInstall_Edit_Package_Version_Header;
	public static String PageInstall_Edit_Package_Version_Versions;
	public static String PageInstall_Shared_Location_Header;
	public static String PageInstall_Shared_Location_List1_Header;
	public static String PageInstall_Shared_Location_List2_Header;
	public static String PageInstall_Shared_Location_Shared_Resource_Loc;
	public static String PageInstall_Shared_Location_Shared_Resource_Loc_Header;
	public static String PageInstall_Shared_Location_Shared_Resource_Loc_Text;
	public static String PageInstall_Shared_Location_IM_Install_Loc;
	public static String PageInstall_Shared_Location_IM_Install_Loc_Header;
	public static String PageInstall_Shared_Location_IM_Install_Loc_Text;
	public static String PageInstall_Install_Location_Header;
	public static String PageInstall_Install_Location_ListNew_Header;
	public static String PageInstall_Install_Location_ListExisting_Header;
	public static String PageInstall_Install_Location_ListIncompatibleExisting_Header;
	public static String PageInstall_Install_Location_Profile_Id;
	public static String PageInstall_Install_Location_Profile_Location;
	public static String PageInstall_Install_Location_Profile_Location_Change;
	public static String PageInstall_Install_Location_Profile_BitMode;
	public static String PageInstall_Install_Location_Profile_BitMode_Change;
	public static String PageInstall_Install_Location_Profile_Location_Enter_Header;
	public static String PageInstall_Install_Location_Profile_Location_Enter_Text;
	public static String PageInstall_Summary_Packages;
	public static String PageInstall_Summary_GenerateResponseFile;
	public static String PageInstall_CompletionPage_Success;
	public static String PageInstall_CompletionPage_Problems;
	public static String PageInstall_CompletionPage_RestartIM;
	public static String PageFeatures_Header;
	public static String PageCustomPanels;
	public static String PageCustomPanelHeader;

	/**
	 * These fields make up one group of entries. As with every field in this class, each value
	 * comes from the key of the same name.
	 */
	public static String PageWelcome_Exit;
	public static String PageWelcome_ExportData;
	public static String PageWelcome_Header;
	public static String PageWelcome_Help;
	public static String PageWelcome_Install;
	public static String PageWelcome_Modify;
	public static String PageWelcome_Preference;
	public static String PageWelcome_Rollback;
	public static String PageWelcome_Uninstall;
	public static String PageWelcome_Update;
	public static String PageWelcome_ViewInstalledPkg;
	public static String PageWelcome_ViewLog;

	public static String PageWelcome_ViewInstallHistory;

	public static String WizardUninstall_UninstallBtn;
	public static String WizardInstall_InstallBtn;

	/**
	 * Fields from this line on follow the same key-per-field rule as those above. Moving a
	 * declaration between groups does not change how its value is found.
	 */
	public static String ConDataCtxtCustomPanels_Common_Configuration;
	public static String ConDataCtxtCustomPanels_Configuration_For_Package;
	public static String ConDataCtxtCustomPanels_Configuration_For_Packages_In;
	public static String ConDataCtxtUpdateVersionSelector_ValidateMsg;
	public static String ConDataCtxtUpdateVersionSelector_PrepareInstalledPkg;
	public static String ConDataCtxtUpdateVersionSelector_SearchUpdate;
	public static String ConDataCtxtUpdateVersionSelector_CheckLocation;
	public static String General_ConDataCtxt_PrepareAndResolve;
	public static String General_Header_Summary;
	public static String General_Summary_TargetLocation;
	public static String General_Summary_InstallationDirectory;
	public static String General_Summary_SharedResourceDirectory;
	public static String General_Summary_SavedResponseFile;
	public static String General_Summary_SaveResponseFile_Header;
	public static String General_Summary_SaveResponseFile_Text;
	public static String General_CompletionPage_Header;
	public static String General_CompletionPage_Finish;
	public static String General_Options;
	public static String General_OtherOptions;
	public static String General_OK;
	public static String General_Cancel;
	public static String General_Label_ProfileIdAndLocation;
	public static String AvailableOfferingPage_description;
	public static String ProgressDialog_Obtain_offerings;
	public static String ProgressDialog_Obtain_fixes;
	public static String AvailableOfferingSection_checkForLatest_new;
	
	/**
	 * Each field here is independent, so adding one to the properties file alone, without the
	 * declaration, leaves code unable to reach that text.
	 */
	public static String CommonLocationPage_enterCommonDirectory;
	public static String CommonLocationPage_invalidCommonDirectory;
	public static String CommonLocationPage_writableCommonDirectory;
	
	/**
	 * The property key must use this exact spelling, InstalLocationPage_cannotSetLocation.
	 * Changing the field name or the key on only one side leaves this field holding placeholder
	 * text.
	 */
	public static String InstalLocationPage_cannotSetLocation;

	public static String ConManager_InputPreprocessing;

	
	public static String PageViewLog_Des;
	
	/**
	 * Values come from whichever locale file NLS picks for the running locale when the class first
	 * loads. Changing the default locale afterwards does not reload these strings.
	 */
	public static String ConPageCompletion_RebootNow;
	public static String ConPageCompletion_RebootLater;

	public static String ConPageViewInstalledPackage_NoInstallPkg;
	public static String ConPageViewInstalledPkgDes;

	public static String ConPageDetail_EclipseIDE;
	public static String ConPageDetail_architecture;
	public static String ConPageDetail_ProfileDetailDes;
	public static String ConPageDetail_OfferingDetailDes;
	public static String ConPageDetail_OfferingDes;
	public static String ConPageDetail_Repository;
	public static String ConPageDetail_InstalledFeatures;
	public static String ConPageDetail_FixDetailDes;
	
	public static String ConPageViewInstallHistory_NoHistory;
	public static String ConPageViewInstallHistoryDes;

	/**
	 * Several ConPageDetail_ fields are declared in two separate runs in this class. Each is still
	 * a distinct key, and splitting the runs has no effect on lookup.
	 */
	public static String ConPageDetail_StartTime;
	public static String ConPageDetail_EndTime;
	public static String ConPageDetail_Activity;
	public static String ConPageDetail_Status;
	public static String ConPageDetail_Packages;	
	
	public static String ConPageLogEntry_Header;
	public static String ConPageLogEntry_Des_CurrentSession;
	public static String ConPageLogEntry_Des_LogFile;
	public static String ConPageLogEntry_Exception;
	public static String ConPageLogEntry_ReturnToFileMenu;
	public static String ConUpdateAgentUtils_updateInstallationManager;
	public static String ConPageCustomPanelContainer_ReturnToListPage;
	public static String ConPageCustomPanelList_StatusComplete;
	public static String ConPageCustomPanelList_StatusIncomplete;


	/**
	 * Fields are reached as Messages.Name from other classes. The compiler checks these
	 * references, but it cannot check that the matching property keys exist.
	 */
	public static String ConCustomPanelMultiLineText_Add;
	public static String ConCustomPanelMultiLineText_Add_Des;
	public static String ConCustomPanelMultiLineText_Remove;
	public static String ConCustomPanelMultiLineText_Remove_Des;
	public static String ConCustomPanelMultiLineText_Remove_Error;
	public static String ConCustomPanelMultiLineText_Return;
	public static String ConCustomPanelTemplate_CommandKey;
	public static String ConDataCtxtPreChecks_Description;
	public static String ConDataCtxtPreChecks_Header;
	public static String ConDataCtxtPreChecks_OfferingHasValidationCancelled;
	public static String ConDataCtxtPreChecks_OfferingHasValidationError;
	public static String ConDataCtxtPreChecks_OfferingHasValidationInformation;
	public static String ConDataCtxtPreChecks_OfferingHasValidationWarning;
	public static String ConDataCtxtPreChecks_RecheckStatus;
	public static String ConDataCtxtPreChecks_helpUser1;
	/**
	 * The capitalization inside these names, such as buttonChangePasswordLabel, is part of the
	 * key. The properties file must match it character for character.
	 */
	public static String ConPagePrefsStorage_SecureStorage;
	public static String ConPagePrefsStorage_StorageLocationLabel;
	public static String ConPagePrefsStorage_UseMasterPasswordLabel;
	public static String ConPagePrefsStorage_buttonChangePasswordLabel;
	public static String General_Summary_PackageGroupName;
	public static String PageInstall_Edit_MoreInfo;
	public static String PageInstall_Edit_Package;
	public static String PageInstall_Features_CustomPanels;
	public static String PageInstall_Features_Header;
	public static String PagePreference_Help;
	public static String PagePreference_Rep_Add_Success;
	public static String PagePreference_Rep_ClearCredential_Confirm;
	public static String PagePreference_Restore;
	public static String PageUninstall_CompletionPage_Finish;
	public static String PageUninstall_CompletionPage_Header;
	/**
	 * This field sits outside the prefix scheme used by most fields. Its property key is therefore
	 * the bare name SingleProfileNotSupportConsoleMode.
	 */
	public static String SingleProfileNotSupportConsoleMode;
	public static String ConDataLocationDialog_changeDataLocation;
	public static String ConDataLocationDialog_enterDataLocationHeader;
	public static String ConDataLocationDialog_enterDataLocationText;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor stops instances from being created. All access goes through the
	 * static fields that the static initializer fills.
	 */
	private Messages() {
	}
}
