/*
 * Declares the string fields that the code around it reads, as public static String fields named
 * by prefix, with no behaviour beyond a private constructor and one static initializer. No
 * declaration gives a field a value. The static block at the end passes the bundle name and this
 * class object to Statuses.ST.initializeMessages during class initialization, and that
 * initialization runs on the first read of any of these fields. Many base names come with a
 * companion field that adds $uid, and a few also add $explanation and $useraction. Callers read
 * the fields directly, because the class offers no lookup method.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

/**
 * The fields must stay public, static and non-final. A static final String would need its value in
 * its declaration or in the static block, and a constant value would be copied into every caller
 * at compile time. A value set while the class starts up could then never reach those callers.
 * Extending NLS places the class in the Eclipse message scheme, where a field's name is the key of
 * its entry. Renaming a field therefore means renaming the matching entry in the same change.
 */
public class Messages extends NLS {
	/**
	 * BUNDLE_NAME is a compile-time constant, so reading it does not start class initialization.
	 * It is also private, so no other class can read it. Its dotted prefix is this class's own
	 * package, followed by the base name "messages". The static block below is its only use.
	 * Changing the string points the initializer at a different bundle, while every field name
	 * stays the same.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.core.messages"; //$NON-NLS-1$

	/**
	 * Java sets each static String field to null before any initializer runs, and nothing in this
	 * class assigns one directly. Each field therefore holds whatever value the static block's
	 * call leaves in it. The first read of any field from outside starts class initialization,
	 * which runs the static block. Every reader after that point sees the values as they stood
	 * when initialization finished.
	 */
	public static String Agent_IK_Version_Msg;
	public static String Agent_Version_Msg;
	public static String Agent_NotInstalled_Msg;
	
	/**
	 * A comma declaration creates two independent fields of the same type. The second name is the
	 * first name with $uid appended. Java accepts $ in identifiers, so the companion key is the
	 * literal text "$uid" at the end of the base name. The two fields are tied only by this shared
	 * prefix, so renaming one half of a pair without the other breaks that link.
	 */
	public static String AbstractInstallCommand_NonAdminError0, AbstractInstallCommand_NonAdminError0$uid;;
	
	public static String AbstractInstallCommand_NotSupportedOS;
	public static String AbstractInstallCommand_InvalidValueInstallFixes;
	public static String AbstractInstallCommand_InstallFixesInvalidForFix;	
	/**
	 * Only some entries in this area carry a $uid companion: the platform-validation pair here and
	 * the order-dependency pair below do, while the OS and install-fixes entries above do not.
	 * Code that builds a companion name from a base name must handle the case where no such field
	 * exists.
	 */
	public static String AbstractInstallCommand_PlatformValidationError, AbstractInstallCommand_PlatformValidationError$uid;
	public static String AbstractInstallOperation_Action_No_OrderDependency, AbstractInstallOperation_Action_No_OrderDependency$uid;
	
	public static String AbstractInstallOperation_artifactEvaluationFailed;
	public static String AbstractInstallOperation_cannot_find_action;
	public static String AbstractInstallOperation_cannot_find_install_context, AbstractInstallOperation_cannot_find_install_context$uid;	
	
	public static String AbstractInstallOperation_cannotAccessAsFileDueToDirectAccessMode;
	public static String AbstractInstallOperation_errorGettingFileForInstallation;
	
	/**
	 * The pairs here and on the next line each have a $uid companion. The artifact-explanation and
	 * file-access entries around them are single fields.
	 */
	public static String AbstractInstallOperation_formatIUAndSentence, AbstractInstallOperation_formatIUAndSentence$uid;
	public static String AbstractInstallOperation_invalid_format_iu_id, AbstractInstallOperation_invalid_format_iu_id$uid;;
	
	public static String AbstractInstallOperation_multipleMatchingArtifactsExplanation;
	public static String AbstractInstallOperation_noMatchingArtifactsExplanation;	

	public static String AbstractInstallOperation_variableEvalErrorGettingFileForInstallation;
	
	/**
	 * The error and warning variants are separate base names, each with its own $uid companion.
	 * That gives each of the four fields its own entry and value. Whichever variant a caller reads
	 * decides which text it gets, with nothing shared between them.
	 */
	public static String AbstractVariableSubstitution_Fail_Substitute_Variable_Error, AbstractVariableSubstitution_Fail_Substitute_Variable_Error$uid;
	public static String AbstractVariableSubstitution_Fail_Substitute_Variable_Warning, AbstractVariableSubstitution_Fail_Substitute_Variable_Warning$uid;
	
	/**
	 * The Agent_ fields begin here but continue in several places further down, including the
	 * lock, cache-location, tolerance and relaunch entries and the fields below the constructor.
	 * Declaration order has no effect on static fields that have no initializers, so new entries
	 * can go anywhere above the static block.
	 */
	public static String Agent_Analyzing_Install_Location;
	public static String Agent_Computing_InterFeature_Dependencies;
	public static String Agent_Failed_To_Resolve_Root_Asm;
	public static String Agent_Found_Suitable_Install_Location;
	public static String Agent_Locating_Suitable_Install_Location;
	public static String Agent_Resolving_References_In;
	public static String Agent_Starting;
	public static String Agent_EnvInfo;
	public static String Agent_EnvInfo2;
	public static String Agent_EnvInfo3;
	public static String Agent_User_Admin;
	public static String Agent_User_NonAdmin;

	/**
	 * Three of the four entries in this run carry $uid companions. Agent_Unable_To_Write_File is a
	 * single field even though it sits between two pairs.
	 */
	public static String Agent_Unable_To_Acquire_Lock, Agent_Unable_To_Acquire_Lock$uid;
	public static String Agent_Unable_To_Write_Data, Agent_Unable_To_Write_Data$uid;
	public static String Agent_Unable_To_Write_File;
	public static String Agent_Unbalanced_Acquire_Release_Lock, Agent_Unbalanced_Acquire_Release_Lock$uid;
	public static String Agent_Restoring_State;
	public static String Agent_Mode;
	public static String Agent_Stopping;
	public static String Agent_Purging_Data;
	public static String Agent_Purging_All;
	public static String Agent_Error_Removing_Preference_Node;
	public static String Agent_Error_Re_Opening_Install_Registry;
	public static String Agent_Invalid_Cache_Location;
	public static String Agent_Invalid_Cache_Location_Repository;
	public static String Agent_Possible_Invalid_Cache_Location_Repository;
	/**
	 * The cache-location and profile-cleanup entries mix single fields and pairs. Only the
	 * not-changeable and did-not-clean entries here have $uid companions.
	 */
	public static String Agent_Cache_Location_Not_Changeable, Agent_Cache_Location_Not_Changeable$uid;
	public static String Agent_Cache_And_Install_Location_Collision;
	public static String Agent_Profile_Not_Empty;
	public static String Agent_Failed_To_Delete_Profile_Install_Registry;
	public static String Agent_Did_Not_Clean_Profile_Directory, Agent_Did_Not_Clean_Profile_Directory$uid;

	public static String Agent_Error_Restoring_Installation_Manager_State;
	public static String Agent_runningAgentDetails;
	public static String Agent_selectedAgentDetails;
	public static String Agent_foundAgentDetails;
	/**
	 * The four tolerance entries come in two shapes, a plain one and a TooLow one, and each shape
	 * has an Internal form. All four carry their own $uid companion, so eight fields in all are
	 * declared across these lines.
	 */
	public static String Agent_agentNotToleratedTooLowInternal, Agent_agentNotToleratedTooLowInternal$uid;
	public static String Agent_agentNotToleratedInternal, Agent_agentNotToleratedInternal$uid;
	public static String Agent_agentNotToleratedTooLow, Agent_agentNotToleratedTooLow$uid;
	public static String Agent_agentNotTolerated, Agent_agentNotTolerated$uid;
	public static String Agent_unsatisfiedDependencies;
	public static String Agent_unsatisfiedDependenciesInProfile;
	public static String Agent_unsatisfiedDependenciesInNullProfile;
	public static String Agent_unsupportedLanguageInProfile;

	
	public static String Agent_mustRelaunch;
	public static String Agent_mustRelaunchDetails;

	/**
	 * The second name extends the first with a suffix, and each has its own $uid companion, so the
	 * two base names and two companions are four distinct fields.
	 */
	public static String Agent_Lum468_libs_Check_Failed, Agent_Lum468_libs_Check_Failed$uid;
	public static String Agent_Lum468_libs_Check_Failed_5or6, Agent_Lum468_libs_Check_Failed_5or6$uid;

	
	public static String Agent_preferences;
	public static String Agent_Read_Repository;
	public static String Agent_Load_Repositories;
	public static String Agent_Compatibility_Error;
	public static String Agent_OfferingNotBetaCompatible;
	public static String Agent_OfferingBetaIMRequired;
	public static String Agent_Finding_Compatible_Package_Groups;
	public static String Agent_Compatibility_Information_Not_Available;
	public static String Agent_temporarilyRemoveInaccessiblePreferenceRepo;
	public static String Agent_GroupMode_UnsupportedPlatform_Windows;
	public static String Agent_GroupMode_UnsupportedPlatform_iSeries;

	public static String AgentInstall_errorCopyingExplodedDirectory;
	public static String AgentInstall_explodedDirectoryNoLongerExists;
	public static String AgentInstall_relaunchProblem;
	public static String AgentInstall_updateIniFileForNonAdminInstall;

	public static String AgentInstall_artifactCreationFailed;
	public static String AgentInstall_jreArtifactRepositoryOpenFailed;

	public static String AgentInstall_imInstalledAlready;
	public static String AgentInstall_imInstalledAlreadyWithDifferentAppDataLocation;
	
	/**
	 * The numbered Details fields are unrelated as far as Java is concerned. Any ordering among
	 * them exists only where a caller reads them one after another.
	 */
	public static String AgentInstall_registryInconsistentWithAppDataLocation;
	public static String AgentInstall_registryInconsistentWithAppDataLocationDetails1;
	public static String AgentInstall_registryInconsistentWithAppDataLocationDetails2;
	public static String AgentInstall_registryInconsistentWithAppDataLocationDetails3;
	
	/**
	 * In the reinstall group, the four reinstallImOnly and reinstallImWhen entries and every entry
	 * ending in Failed carry a $uid companion. The plain reinstallIm entry and every entry ending
	 * in Succeeded are single fields.
	 */
	public static String AgentInstall_reinstallImOnlyForImInstaller, AgentInstall_reinstallImOnlyForImInstaller$uid;
	public static String AgentInstall_reinstallImOnlyWhenImInstalled, AgentInstall_reinstallImOnlyWhenImInstalled$uid;
	public static String AgentInstall_reinstallImWhenInstalledImIsNewer, AgentInstall_reinstallImWhenInstalledImIsNewer$uid;
	public static String AgentInstall_reinstallImOnlyWhenImBeingInstalled, AgentInstall_reinstallImOnlyWhenImBeingInstalled$uid;
	public static String AgentInstall_reinstallIm;
	public static String AgentInstall_reinstallImRenameImDirFailed, AgentInstall_reinstallImRenameImDirFailed$uid;
	public static String AgentInstall_reinstallImRenameImDirSucceeded;
	public static String AgentInstall_reinstallImRemoveOrigImDirFailed, AgentInstall_reinstallImRemoveOrigImDirFailed$uid;
	public static String AgentInstall_reinstallImRemoveOrigImDirSucceeded;
	public static String AgentInstall_reinstallImRestoreImDirFailed, AgentInstall_reinstallImRestoreImDirFailed$uid;
	public static String AgentInstall_reinstallImRestoreImDirSucceeded;
	public static String AgentInstall_reinstallImBackupInstallRegistryDataFailed, AgentInstall_reinstallImBackupInstallRegistryDataFailed$uid;
	public static String AgentInstall_reinstallImBackupInstallRegistryDataSucceeded;
	public static String AgentInstall_reinstallImRemoveBackupInstallRegistryDataFailed, AgentInstall_reinstallImRemoveBackupInstallRegistryDataFailed$uid;
	public static String AgentInstall_reinstallImRemoveBackupInstallRegistryDataSucceeded;
	public static String AgentInstall_reinstallImRestoreInstallRegistryDataFailed, AgentInstall_reinstallImRestoreInstallRegistryDataFailed$uid;
	public static String AgentInstall_reinstallImRestoreInstallRegistryDataSucceeded;

	
	public static String AgentRelaunch_copyInstallationManager;
	public static String AgentRelaunch_copyInterrupted;
	public static String AgentRelaunch_relaunchProblem;
	public static String AgentRelaunch_insufficientSpaceToCopyInstallationManager;
	public static String AgentRelaunch_restartScript;

	/**
	 * The AgentJob entries are all single fields. The install mutual-exclusion pair differs by the
	 * _error suffix, so it declares two separate keys rather than one key and a companion.
	 */
	public static String AgentJob_OfferingOrFix_Agent_Version_Incompatible;
	public static String AgentJob_Invalid_Agent_Version_Property;
	public static String AgentJob_install_mutualExclusiveFeatures_error;
	public static String AgentJob_install_mutualExclusiveFeatures;

	public static String AgentUtil_Cannot_Install_ExistingEclipse;

	/**
	 * CacheManager fields are split into several runs, here and again further down. Only the
	 * direct-access-to-disk-set and files-used-directly entries in this run carry $uid companions.
	 */
	public static String CacheManager_acessingArtifactAtLocationNotSupported;
	public static String CacheManager_artifactCannotBeAccessed;
	public static String CacheManager_directAccessSupportedForFileSystemOnly;
	public static String CacheManager_directAccessToDiskSetNotSupported, CacheManager_directAccessToDiskSetNotSupported$uid;
	public static String CacheManager_doesNotExist;
	public static String CacheManager_failedToDetermineWhetherDirectAccessToDisksIsSupported;
	public static String CacheManager_failedToLocateInSharedLocationOrInputRepos;
	public static String CacheManager_fileFoundInAtocDoesNotExist;
	public static String CacheManager_installationFilesUsedDirectlyAreMissing, CacheManager_installationFilesUsedDirectlyAreMissing$uid;
	public static String CacheManager_neededDisksNotFound;
	public static String CacheManager_problemFindingNeededDisks;
	public static String CacheManager_provideRepositoryContext;
	
	/**
	 * CmdOptions_or, CmdOptions_Usage and CmdOptions_WhereInclude are three separate single
	 * fields.
	 */
	public static String CmdOptions_or;
	public static String CmdOptions_Usage;
	public static String CmdOptions_WhereInclude;

	public static String Director_Preparing;
	public static String Director_Fetching;
	public static String Director_Installing;
	public static String Director_Uninstalling;
	public static String Director_Updating;
	public static String Director_Modifying;
	public static String Director_Target_Needs_Restart;
	public static String Director_Validation_Failed_For_Offering;
	public static String Director_Validation_Failed;

	public static String Director_Units_To_Install;
	public static String Director_Units_To_Uninstall;
	public static String Director_Units_To_Update;
	public static String Director_Saving_Install_Registry;
	public static String Director_Collecting_Offering_Artifacts;
	public static String Director_Collecting_Fix_Artifacts;
	public static String Director_Installing_Offering_Features;
	public static String Director_Uninstalling_Offering_Features;
	public static String Director_Updating_Offering_Features;
	public static String Director_Rolling_Back_Offering_Features;
	public static String Director_Modifying_Offering_Features;
	public static String Director_Predefined_Selectors;
	public static String Director_Installing_Fix;
	public static String Director_Error_Saving_Install_Registry;
	public static String Director_No_Version_Of_Offering_Installed;
	public static String Director_Cannot_Uninstall_Offering;
	public static String Director_Cannot_Roll_Back;
	/**
	 * Director_Cannot_Roll_Back_To_Version carries a $uid companion, while
	 * Director_Cannot_Roll_Back on the line above does not. A caller reading the companion of the
	 * shorter name would find no field.
	 */
	public static String Director_Cannot_Roll_Back_To_Version, Director_Cannot_Roll_Back_To_Version$uid;
	public static String Director_Rolling_Back;
	public static String Director_Rolling_Back_From;
	public static String Director_Fix_Is_Not_Applicable;
	public static String Director_Fix_Is_Not_Installed;
	public static String Director_Uninstalling_Fix;
	public static String Director_No_Directory_Specified_For_Install_Location;
	public static String Director_Install_Location_Is_Not_A_Directory;
	public static String Director_Cannot_Create_Install_Location;
	public static String Director_No_Common_Component_Install_Area_Is_Specified;
	public static String Director_Common_Component_Install_Area_Is_Not_A_Directory;
	public static String Director_Cannot_Create_Common_Component_Install_Area;
	/**
	 * Each of the five Director_Error_ operation entries here has its own $uid companion. The
	 * stray space before the semicolon on the Modifying line has no effect on the declaration.
	 */
	public static String Director_Error_Installing, Director_Error_Installing$uid;
	public static String Director_Error_Uninstalling, Director_Error_Uninstalling$uid;
	public static String Director_Error_Updating, Director_Error_Updating$uid;
	public static String Director_Error_Rolling_Back, Director_Error_Rolling_Back$uid;
	public static String Director_Error_Modifying, Director_Error_Modifying$uid ;
	public static String Director_Error_Opening_Agent_Bundle_Cache;
	public static String Director_Error_Restoring_Common_Location;
	public static String Director_Offering_Or_Fix_Is_Not_Resolved;
	public static String Director_Pre_Session_Problem;
	public static String Director_Matching_Install_Context_Not_Found;
	public static String Director_No_Install_Context_For_Install;
	public static String Director_No_Install_Context_For_Uninstall;
	public static String Director_Error_Saving_Metadata_For_Package;
	public static String Director_No_Operations_To_Perform;
	public static String Director_Context_IUs;
	/**
	 * The failed-to-find-installation-files entry and the Error_Preparing entry below it carry
	 * companions. Director_errorDeterminingSizeInfo and Director_Error_Unpreparing further on also
	 * carry companions, while the neighbouring single fields do not.
	 */
	public static String Director_Failed_To_Find_All_Installation_Files, Director_Failed_To_Find_All_Installation_Files$uid;
	public static String Director_Error_Preparing, Director_Error_Preparing$uid;
	public static String Director_Missing_Required_Feature;
	public static String Director_Deleting_Saved_Files;
	public static String Director_Finding_Installation_Files;
	public static String Director_Incomplete_Activities_In_Package_Group;
	public static String Director_errorDeterminingSizeInfo, Director_errorDeterminingSizeInfo$uid;
	public static String Director_errorGettingArtifactLocation;
	public static String Director_Unpreparing;
	public static String Director_Error_Unpreparing, Director_Error_Unpreparing$uid;
	public static String Director_Collecting_Files;
	public static String Director_referencedBundlesNotFoundOrSelected0;
	public static String Director_problemsWillBeRemoved;
	public static String Director_problemsWillBeRemovedWithPackageGroup;
	public static String Director_removedProblemInPackage;
	public static String Director_removedProblemInOffering;

	/**
	 * The Engine_ fields are all single fields with no $uid companions. They come in Phase and
	 * For_Adapter or For_IU forms that share a stem, but each name is its own key.
	 */
	public static String Engine_No_Install_Adapter_Registered_For_Type;
	public static String Engine_Performing_Phase;
	public static String Engine_Error_During_Phase;
	public static String Engine_Fetch_Phase;
	public static String Engine_Fetching_Artifacts;
	public static String Engine_Collect_Phase;
	public static String Engine_Collecting_For_IU;
	public static String Engine_Pre_Install_Configure_Phase;
	public static String Engine_Pre_Configuring_IU;
	public static String Engine_Install_Phase;
	public static String Engine_Installing_IU;
	public static String Engine_Post_Install_Configure_Phase;
	public static String Engine_Configuring_IU;
	public static String Engine_Initialize_Phase;
	public static String Engine_Initialize_For_Adapter;
	public static String Engine_Pre_Install_Phase;
	public static String Engine_Pre_Install_For_Adapter;
	public static String Engine_Post_Install_Phase;
	public static String Engine_Post_Install_For_Adapter;
	public static String Engine_Complete_Phase;
	public static String Engine_Complete_For_Adapter;
	public static String Engine_Stop_Phase;
	public static String Engine_Stop_For_Adapter;
	public static String Engine_Confirm_Cancel_Artifacts_Needed;
	public static String Engine_Error_Occurred;

	public static String History_Activity;
	public static String History_All_History_Files;
	public static String History_End_Time;
	public static String History_Feature_Id;
	public static String History_History_File;
	public static String History_History_Title;
	public static String History_Offering;
	public static String History_Profile_Id;
	public static String History_Start_Time;
	public static String History_Status;

	public static String InstallCommand_AcceptLicense;
	/**
	 * InstallCommand_InvalidFeatureId is the only entry in this short run with a $uid companion.
	 */
	public static String InstallCommand_InvalidFeatureId, InstallCommand_InvalidFeatureId$uid;
	public static String InstallCommand_NoInstallationLocation;
	public static String InstallCommand_NotApplicableFeatureId;

	public static String RollbackCommand_MustSpecifyIdVersion;
	public static String RollbackCommand_MustSpecifyId;
	public static String RollbackCommand_NoProfileFoundForInstallationDir;
	public static String RollbackCommand_InstalledInMoreThenOneLocationOff;
	public static String RollbackCommand_InstalledInMoreThenOneLocationOffVsn;
	public static String RollbackCommand_MultiplePackagesMustBelongToSameProfile;
	public static String RollbackCommand_PackageNotFoundInProfile;
	public static String RollbackCommand_LastVersionNotAllowed;
	public static String RollbackCommand_OfferingVersionNotFoundInProfile;
	public static String RollbackCommand_NotAllowed;
	public static String RollbackCommand_NotInstalled;

	public static String UpdateCommand_ExecuteError;
	public static String UpdateCommand_offeringNotInstalled_InFile;
	public static String UpdateCommand_offeringNotInstalled;
	public static String UpdateCommand_InstalledInMoreThenOneLocation;

	public static String InstallRegistry_Error_In_Property;
	public static String InstallRegistry_Expected_Version_Selectors;
	public static String InstallRegistry_Failed_To_Create_Install_Registry_Repo;
	public static String InstallRegistry_Location_Exists_And_Is_Not_A_Directory;
	public static String InstallRegistry_Install_Registry_Is_Already_Open;
	public static String InstallRegistry_No_Metadata_Found_For_Installed_Offering;
	public static String InstallRegistry_No_Metadata_Found_For_Installed_Fix;		
	public static String InstallRegistry_No_Metadata_Found_For_Installed_Shareable_Entity;
	public static String InstallRegistry_Saving_Offering_Metadata;
	public static String InstallRegistry_Saving_Fix_Metadata;
	public static String InstallRegistry_Failed_To_Delete_Install_Registry;
	public static String InstallRegistry_Install_Registry_Exists_And_Is_A_Directory;
	public static String InstallRegistry_No_Metadata_Found_For_Installed_IU;
	public static String InstallRegistry_Converted_Install_Registry_Format;	
	public static String InstallRegistry_Error_Saving;
	public static String InstallRegistry_Incompatible_Access_Rights;

	public static String InstallProfileRegistry_setCacheLocation;
	public static String InstallProfileRegistry_changedCacheLocation;
	public static String InstallProfileRegistry_changedCacheLocationToAgentDataLocation;

	public static String InstallRegistryParser_Error_Parsing_Install_Registry;
	public static String InstallRegistryParser_Install_Registry_Has_Incompatible_Version;

	public static String MetadataCache_InitializingMetadataCache;

	public static String ModifyCommand_offeringNotInstalled_InFile;
	public static String ModifyCommand_offeringNotInstalled;

	public static String SelectorExpander_Cannot_uninstall_because_extn_offering_requires_SE;

	public static String VariableProvider_class_for_extension_point_does_not_implement;
	public static String VariableProvider_failed_to_create_executable_extension;

	public static String Input_FailedReadResponseFile;
	public static String Input_FailedReadResponseFile1;
	public static String Input_NoValidCommandFound;
	
	public static String InputModel_acceptLicenseDeprecated;
	
	public static String InputParser_Unexpected_Element;
	public static String InputParser_No_SAX_Parser_Found;
	public static String InputParser_Unexpected_EndOfElement;

	/**
	 * The InputParser_problem_at variants form a family of four here, and a fifth member,
	 * InputParser_problem_at_name, is declared below the constructor. All five are distinct keys.
	 */
	public static String InputParser_problem_at_line;
	public static String InputParser_problem_at_line_column;
	public static String InputParser_problem_at_name_line;
	public static String InputParser_problem_at_name_line_column;
	
	public static String HeadlessApplication_Missing_Input_Argument;
	public static String HeadlessApplication_No_Command_Specified;
	public static String HeadlessApplication_Cannot_Find_Offering;
	public static String HeadlessApplication_Cannot_Find_Profile;
	public static String HeadlessApplication_Invalid_Version_Format;
	public static String HeadlessApplication_Error_Reading;
	public static String HeadlessApplication_Error_Parsing;
	public static String HeadlessApplication_Unexpected_Exception_While_Processing;
	public static String HeadlessApplication_FailedToExecuteCommand;
	public static String HeadlessApplication_No_Value_Specified;
	public static String HeadlessApplication_Not_Recognized_Attribute;
	public static String HeadlessApplication_Missing_Required_Attribute;

	public static String HeadlessApplication_NoPackageGroup_ExtensionOffering;
	/**
	 * HeadlessApplication_Repositories_Not_Connected is the only HeadlessApplication entry with a
	 * $uid companion.
	 */
	public static String HeadlessApplication_Repositories_Not_Connected, HeadlessApplication_Repositories_Not_Connected$uid;

	public static String HeadlessApplication_needToReboot;
	public static String HeadlessApplication_rebootingNow;
	public static String HeadlessApplication_UninstallIM;
	public static String HeadlessApplication_MultipleDiscsNotSupported;

	public static String AbstractCommand_Expected_Installed_Offering;
	public static String AbstractCommand_Expected_Installed_Fix;
	public static String AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix;
	public static String AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix_No_Profile;
	public static String AbstractCommand_Cannot_Find_Installed_Offering_Or_Fix_Version;
	public static String AbstractCommand_Cannot_Find_Offering_Or_Fix_Version_InFile;
	/**
	 * Within the AbstractCommand lookup entries, the two without the InFile suffix carry $uid
	 * companions, and their InFile counterparts are single fields.
	 */
	public static String AbstractCommand_Cannot_Find_Offering_Or_Fix_Version, AbstractCommand_Cannot_Find_Offering_Or_Fix_Version$uid;
	public static String AbstractCommand_Cannot_Find_Offering_Or_Fix_InFile;
	public static String AbstractCommand_Cannot_Find_Offering_Or_Fix, AbstractCommand_Cannot_Find_Offering_Or_Fix$uid;
	public static String AbstractCommand_MustSpecifyPackageId;
	public static String AbstractCommand_PackageIsNotInstalled;
	public static String AbstractCommand_PackageIsNotInstalledAtDirectory;
	
	public static String UnisntallCommand_InstalledInMoreThenOneLocation;
	public static String UnisntallCommand_NoPackageIsInstalledAtLocation;
	public static String UnisntallCommand_NoPackageIsInstalledAtProfileId;
	
	public static String RollbackCommand_Attribute_Ignored_In_Element;
	
	public static String DownloadManager_Finished_Downloads;
	public static String DownloadManager_Error_During_Download;
	
	public static String Profile_Agent_Offering_Not_Found;
	public static String Profile_Error_Parsing_Profile_Registry;
	public static String Profile_Registry_Has_Incompatible_Version;
	public static String Profile_Error_Saving_Install_Registry;
	public static String Profile_Invalid_Profile_Id;
	public static String Profile_Invalid_Profile_Kind;
	public static String Profile_Duplicate_Profile_Kind;
	public static String Profile_Duplicate_Profile_Id;
	public static String Profile_Install_And_Cache_Location_Collision;
	public static String Profile_Invalid_Install_Location;
	/**
	 * The Profile_ directory entries pair a base with a numbered variant, such as Same and Same2
	 * or Collision and Collision2. Each variant is a distinct base name with its own $uid
	 * companion.
	 */
	public static String Profile_Writable_Install_Location, Profile_Writable_Install_Location$uid;
	public static String Profile_Install_Directory_Required;
	public static String Profile_Install_Directory_Length;
	public static String Profile_Offering_Install_Directory_Length;
	public static String Profile_Install_Location_Name_Required;
	public static String Profile_Install_Location_Name_Invalid;
	public static String Profile_Install_Location_Name_Exists;
	public static String Profile_Install_Location_Name_Reserved;
	public static String Profile_Install_Directory_Same, Profile_Install_Directory_Same$uid;
	public static String Profile_Install_Directory_Same2, Profile_Install_Directory_Same2$uid;
	public static String Profile_Install_Directory_Collision, Profile_Install_Directory_Collision$uid;
	public static String Profile_Install_Directory_Collision2, Profile_Install_Directory_Collision2$uid;
	public static String Profile_Install_Directory_Eclipse_Same, Profile_Install_Directory_Eclipse_Same$uid;
	public static String Profile_Install_Directory_Eclipse_Collision, Profile_Install_Directory_Eclipse_Collision$uid;
	public static String Profile_Eclipse_Directory_Same, Profile_Eclipse_Directory_Same$uid;
	public static String Profile_Eclipse_Directory_Install_Same, Profile_Eclipse_Directory_Install_Same$uid;
	public static String Profile_Eclipse_Directory_Install_Collision, Profile_Eclipse_Directory_Install_Collision$uid;
	public static String Profile_Install_And_Cache_Directory_Same, Profile_Install_And_Cache_Directory_Same$uid;
	public static String Profile_Install_And_Cache_Directory_Collision, Profile_Install_And_Cache_Directory_Collision$uid;
	public static String Profile_Bad_User_Data_Key_Prefix;
	
	public static String InstallContext_Invalid_Id;
	public static String InstallContext_Unspecified_Nonshareable_Context_Creator;
	public static String InstallContext_Nonmatching_Content_In_Nonshareable_Context;

	public static String SelectorExpander_Failed_to_resolve_component;
	public static String SelectorExpander_Incompatible_tolerances_for_required_component;
	public static String SelectorExpander_Required_component_is_not_yet_installed;
	public static String SelectorExpander_Does_not_meet_the_specified_tolerance;
	public static String SelectorExpander_Discarding_unit;
	public static String SelectorExpander_From_parent;
	public static String SelectorExpander_Incompatible_tolerances_for_included_component;
	public static String SelectorExpander_Internal_error_No_effective_tolerance;
	public static String SelectorExpander_Installed_component_incompatible_with_included_one;
	public static String SelectorExpander_Required_component_outside_of_feature_selection_closure;
	public static String SelectorExpander_Failed_to_resolve_install_context;
	public static String SelectorExpander_Failed_to_resolve_install_context_in_parent;

	/**
	 * Both disk-space entries, the definite one and the possible one, carry $uid companions.
	 */
	public static String SpaceInfoUtils_Insufficient_Disk_Space, SpaceInfoUtils_Insufficient_Disk_Space$uid;
	public static String SpaceInfoUtils_Possible_Insufficient_Disk_Space, SpaceInfoUtils_Possible_Insufficient_Disk_Space$uid;
	
	public static String StartupManager_Doesnot_implement_interface;
	public static String StartupManager_Fail_to_create_executable_class;

	public static String LocationCheckManager_does_not_implement_interface;
	public static String LocationCheckManager_problem_detected;

	public static String PostSessionExtender_bundle_not_found;
	public static String PostSessionExtender_bundle_class_not_found;
	public static String PostSessionExtender_class_not_instance_of;

	public static String AdaptorManager_Null_Adaptor_Type_Argument;
	public static String AdaptorManager_Required_Adaptor_Not_Found;
	public static String AdaptorManager_No_Extension_Point;
	public static String AdaptorManager_Incorrectly_Named_Extension;
	public static String AdaptorManager_Attribute_Not_Specified;
	public static String AdaptorManager_Conflicting_Adaptor_Types;
	public static String AdaptorManager_Adaptor_Type_Mismatch;
	public static String AdaptorManager_Exception_Creating_Install_Adaptor_Extension;
	public static String AdaptorManager_Null_Creating_Install_Adaptor_Extension;

	/**
	 * The second run of CacheManager fields reuses the prefix of the earlier run. The
	 * Path_Is_Null2 entry below is a separate key from Path_Is_Null, not a companion of it.
	 */
	public static String CacheManager_Cache_Is_Already_Open;
	public static String CacheManager_Failed_To_Create_Cache;	
	public static String CacheManager_Path_Is_Null;
	public static String CacheManager_Cache_Is_Not_Open;
	public static String CacheManager_Failed_To_Get_Location;	
	public static String CacheManager_Dont_Know_How_To_Explode;
	public static String CacheManager_File_Already_Exists_In_Exploded_Location;
	public static String CacheManager_Extracting;
	public static String CacheManager_Deleting;	
	public static String CacheManager_Failed_To_Determine_Path;	
	public static String CacheManager_Searching_For_Saved_Artifacts;
	public static String CacheManager_Cleaning_Up_Downloaded_Artifacts;
	public static String CacheManager_Cache_Location_Not_Specified;	
	public static String CacheManager_Invalid_Cache_Location;	
	public static String CacheManager_Path_Is_Null2;
	public static String CacheManager_Relative_Path_Length;
	public static String CacheManager_Offering_Cache_Location_Length;
	public static String CacheManager_Offering_Cache_Location_Length_2;
	/**
	 * The delete warning and delete error entries each have their own $uid companion, as does the
	 * inconsistent-exploded-artifacts entry and the unverified-download entry a few lines down.
	 */
	public static String CacheManager_Failed_To_DeleteWarning, CacheManager_Failed_To_DeleteWarning$uid;
	public static String CacheManager_Failed_To_DeleteError, CacheManager_Failed_To_DeleteError$uid;
	public static String CacheManager_InstallArea;
	public static String CacheManager_EncounteredInconsistentExplodedArtifacts, CacheManager_EncounteredInconsistentExplodedArtifacts$uid;
	public static String CacheManager_Error_Reading;	
	public static String CacheManager_Error_Writing;	
	public static String CacheManager_InconsistentExplodedArtifactReferenceInCache;
	public static String CacheManager_InconsistentExplodedArtifactReference;
	public static String CacheManager_DownloadedInconsistentExplodedArtifact;
	public static String CacheManager_Unverified_Download, CacheManager_Unverified_Download$uid;

	/**
	 * The consistency-check entries mix pairs and single fields. The version-syntax, missing-file,
	 * zero-length, truncated, bad-file and repaired entries carry $uid companions, and the other
	 * checking entries do not.
	 */
	public static String CacheManager_bad_version_syntax, CacheManager_bad_version_syntax$uid;
	public static String CacheManager_incompatible_version, CacheManager_incompatible_version$uid;
	public static String CacheManager_dont_know_how_to_convert_from_version, CacheManager_dont_know_how_to_convert_from_version$uid;
	public static String CacheManager_checking_consistency;
	public static String CacheManager_checking_internal_error;
	public static String CacheManager_exploded_artifact;
	public static String CacheManager_checking_missing_file, CacheManager_checking_missing_file$uid;
	public static String CacheManager_checking_failed_to_create_new_backup_dir;
	public static String CacheManager_checking_zero_length_file, CacheManager_checking_zero_length_file$uid;
	public static String CacheManager_checking_file_seems_truncated, CacheManager_checking_file_seems_truncated$uid;
	public static String CacheManager_checking_task_can_unpack;

	public static String CacheManager_checking_bad_file, CacheManager_checking_bad_file$uid;
	public static String CacheManager_checking_failed_to_fetch_restoring;
	public static String CacheManager_checking_failed_to_restore_atoc_entry;
	public static String CacheManager_checking_failed_to_restore_file;
	public static String CacheManager_checking_cant_fetch_no_package_found;
	public static String CacheManager_checking_repaired, CacheManager_checking_repaired$uid;
	public static String CacheManager_checking_repair_failed_restoring_file;
	public static String CacheManager_checking_repair_failed_restoring_missing_file;

	public static String CacheManager_checking_ErrorReadingConsistencyCheckingTruncationExceptions;
	public static String CacheManager_checking_ExplainExceptionsFile;
	public static String CacheManager_checking_ExplainLastCheckTimeStampFile;
	public static String CacheManager_checking_FailedToWriteCheckConsistencyExceptionsFile;
	public static String CacheManager_checking_FailedToWriteCheckTimeStampFile;
	public static String CacheManager_checking_UsingDefaultConsistencyCheckExceptions;

	/**
	 * Of the three summary entries, only the unverified-downloads one has a $uid companion.
	 */
	public static String CacheManager_Summary_All_Downloads_Verified;
	public static String CacheManager_Summary_Unverified_Downloads, CacheManager_Summary_Unverified_Downloads$uid;
	public static String CacheManager_Summary_Verified_Downloads;

	public static String AgentUtil_Validate_Cannot_Coexist;
	/**
	 * The Warning and Error variants for a non-empty installation directory are separate base
	 * names with separate companions. The remaining directory-access entries in this run are
	 * single fields.
	 */
	public static String AgentUtil_Installation_Directory_Not_EmptyWarning, AgentUtil_Installation_Directory_Not_EmptyWarning$uid;
	public static String AgentUtil_Installation_Directory_Not_EmptyError, AgentUtil_Installation_Directory_Not_EmptyError$uid;	
	public static String AgentUtil_Installation_Location_Not_Empty_Existing_Install;
	public static String AgentUtil_Installation_Location_Not_Directory;
	public static String AgentUtil_Installation_Directory_Not_Writable;
	public static String AgentUtil_Installation_Directory_Parent_Dirs_Not_Executable;
	public static String AgentUtil_Installation_Directory_Not_Readable;
	public static String AgentUtil_Installation_Directory_Not_Readable_And_Not_Writable;
	public static String AgentUtil_Shared_Resources_Directory_Path_May_Not_Contain_A_Comma;
	public static String AgentUtil_Shared_Resources_Dir_Not_Writable;
	public static String AgentUtil_Shared_Resources_Dir_Parent_Dirs_Not_Executable;
	public static String AgentUtil_Shared_Resources_Dir_Not_Readable;
	public static String AgentUtil_Shared_Resources_Dir_Not_Readable_And_Not_Writable;
	public static String AgentUtil_Shared_Resources_Directory_Not_Allowed_Under_IM_Install_Dir;

	public static String InstallPublication_Title;
	public static String InstallPublication_Installation_Location;
	public static String InstallPublication_SharedResourceDirectory;
	public static String InstallPublication_Version;
	public static String InstallPublication_Package_Group_Name;
	public static String InstallPublication_Package_Group_Location;
	public static String InstallPublication_Package_Group_Eclipse_IDE;
	public static String InstallPublication_Package_Group_Languages;
	public static String InstallPublication_Package_Group_Arch;
	public static String InstallPublication_Packages;
	public static String InstallPublication_AgentDirectory;
	public static String InstallPublication_Architecture;
	public static String ConPageLogEntry_Exception;
	public static String InstallPublication_Features;
	public static String InstallPublication_Repository;
	public static String InstallPublication_Fixes;

	/**
	 * Only the first entry in this run, the external-components requirement, has a $uid companion.
	 * The hint and list entries after it are single fields.
	 */
	public static String AgentUtil_Installation_Package_Requires_External_Components, AgentUtil_Installation_Package_Requires_External_Components$uid;
	public static String AgentUtil_External_Components_List;
	public static String AgentUtil_No_Extension_Package_Hint_Provided;
	public static String AgentUtil_Extension_Package_Satisfaction_Hint;
	public static String AgentUtil_Package_Feature_Hint;
	public static String AgentUtil_Extension_Package_Satisfaction_Hint2;
	public static String AgentUtil_Package_Feature_Hint2;

	public static String AgentUtil_Singleton_Offering_Error, AgentUtil_Singleton_Offering_Error$uid;
	public static String AgentUtil_Singleton_Offering_Profile_Error, AgentUtil_Singleton_Offering_Profile_Error$uid;
	public static String AgentUtil_Offering_Already_Installed;

	public static String AgentUtil_Superceded_Offering, AgentUtil_Superceded_Offering$uid;
	public static String AgentUtil_ZipAddingFile;
	public static String AgentUtil_ZippingInstallData;
	public static String AgentUtil_Install_Location_Intuitive_problem_Error;
	/**
	 * Each Intuitive entry appears as an Error form and an ErrorLog form, and each form has its
	 * own $uid companion. The Intutive property entries further down follow the same pairing,
	 * keeping the spelling used in their names.
	 */
	public static String AgentUtil_Intuitive_Install_Incompatible_Installed_Packages_Error, AgentUtil_Intuitive_Install_Incompatible_Installed_Packages_Error$uid;
	public static String AgentUtil_Intuitive_Install_Incompatible_Installed_Packages_ErrorLog, AgentUtil_Intuitive_Install_Incompatible_Installed_Packages_ErrorLog$uid;
	
	public static String AgentUtil_Intuitive_Install_Incompatible_Selection_Error, AgentUtil_Intuitive_Install_Incompatible_Selection_Error$uid;
	public static String AgentUtil_Intuitive_Install_Incompatible_Selection_ErrorLog, AgentUtil_Intuitive_Install_Incompatible_Selection_ErrorLog$uid;

	public static String AgentUtil_Intuitive_Update_Incompatible_Error, AgentUtil_Intuitive_Update_Incompatible_Error$uid;
	public static String AgentUtil_Intuitive_Rollback_Incompatible_Error, AgentUtil_Intuitive_Rollback_Incompatible_Error$uid;
	public static String AgentUtil_Intutive_Property_Error, AgentUtil_Intutive_Property_Error$uid;
	public static String AgentUtil_Intutive_Installed_Property_Error, AgentUtil_Intutive_Installed_Property_Error$uid;
	public static String AgentUtil_Intutive_Update_Property_Error, AgentUtil_Intutive_Update_Property_Error$uid;
	public static String AgentUtil_Intutive_Rollback_Property_Error, AgentUtil_Intutive_Rollback_Property_Error$uid;
	public static String AgentUtil_multipleWarnings;
	
	/**
	 * This base name has three companions, for $uid, $explanation and $useraction, making four
	 * fields declared on one line. Each companion is its own key, so a missing entry affects only
	 * that one field.
	 */
	public static String AgentUtil_GroupID_Check_Fail, AgentUtil_GroupID_Check_Fail$uid, AgentUtil_GroupID_Check_Fail$explanation, AgentUtil_GroupID_Check_Fail$useraction;
	public static String AgentUtil_GroupID_Check_Error, AgentUtil_GroupID_Check_Error$uid;
	
	public static String BitModeUtils_Unsupported_Bit_Mode_In_Profile;
	public static String BitModeUtils_Unsupported_Bit_Mode;
	public static String BitModeUtils_IM_Bit_Mode_Conversion;
	public static String BitModeUtils_bitModeText;
	public static String BitModeUtils_Unsupported_Platform;
	/**
	 * BitModeUtils_IM64_notSupported carries the same three companions as the group-ID check entry
	 * above. The three IM64 entries after it that name a package are single fields.
	 */
	public static String BitModeUtils_IM64_notSupported, BitModeUtils_IM64_notSupported$uid, BitModeUtils_IM64_notSupported$explanation, BitModeUtils_IM64_notSupported$useraction;
	public static String BitModeUtils_IM64_notSupportedByPackage;
	public static String BitModeUtils_IM64_notSupportedByInstalledPackage;
	public static String BitModeUtils_IM64_notSupportedByPriorInstalledPackage;
	public static String Vista_Virtualization_Warning;
	public static String Virtualization_Warning;
	
	/**
	 * Every AgentSelectorExpander entry here carries a $uid companion except Invalid_Package and
	 * Incompatible_Packages. Numbered variants such as Extension2 and Share2 are separate base
	 * names.
	 */
	public static String AgentSelectorExpander_Cannot_Uninstall_Due_To_Extension, AgentSelectorExpander_Cannot_Uninstall_Due_To_Extension$uid;
	public static String AgentSelectorExpander_Cannot_Uninstall_Due_To_Extension2, AgentSelectorExpander_Cannot_Uninstall_Due_To_Extension2$uid;
	public static String AgentSelectorExpander_Duplicate_Conflict, AgentSelectorExpander_Duplicate_Conflict$uid;
	public static String AgentSelectorExpander_fixNotApplicableRequiresAtLeastOneInstalled, AgentSelectorExpander_fixNotApplicableRequiresAtLeastOneInstalled$uid;
	public static String AgentSelectorExpander_Install_Not_Compatible, AgentSelectorExpander_Install_Not_Compatible$uid;
	public static String AgentSelectorExpander_Install_Not_Compatible_Extension, AgentSelectorExpander_Install_Not_Compatible_Extension$uid;
	public static String AgentSelectorExpander_Update_Not_Compatible, AgentSelectorExpander_Update_Not_Compatible$uid;
	public static String AgentSelectorExpander_Rollback_Not_Compatible, AgentSelectorExpander_Rollback_Not_Compatible$uid;
	public static String AgentSelectorExpander_Install_Not_Compatible_Others, AgentSelectorExpander_Install_Not_Compatible_Others$uid;
	public static String AgentSelectorExpander_Update_Not_Compatible_Others, AgentSelectorExpander_Update_Not_Compatible_Others$uid;
	public static String AgentSelectorExpander_Rollback_Not_Compatible_Others, AgentSelectorExpander_Rollback_Not_Compatible_Others$uid;
	public static String AgentSelectorExpander_Uninstall_Not_Compatible_Others, AgentSelectorExpander_Uninstall_Not_Compatible_Others$uid;
	public static String AgentSelectorExpander_Incompatible_Profile_Share, AgentSelectorExpander_Incompatible_Profile_Share$uid;
	public static String AgentSelectorExpander_Incompatible_Profile_Share2, AgentSelectorExpander_Incompatible_Profile_Share2$uid;
	public static String AgentSelectorExpander_Modify_Not_Compatible_Others, AgentSelectorExpander_Modify_Not_Compatible_Others$uid;
	public static String AgentSelectorExpander_Invalid_Package;
	public static String AgentSelectorExpander_Incompatible_Packages;
	public static String AgentSelectorExpander_Merge_Conflict, AgentSelectorExpander_Merge_Conflict$uid;

	/**
	 * The two install-order entries are plain single fields. The different indentation on the
	 * second line does not change the declaration.
	 */
	public static String InstallOrderManager_intuitiveOrderInEffect;
    public static String InstallOrderManager_nonIntuitiveOrderInEffect;

	public static String OfferingsRequireAdminRights;
	public static String OfferingNotSupportOSMsg;
	public static String OfferingsDoNotSupportGroupMode;
	
	public static String ImportCommand_ImportExtensionTypeNotFound;
	public static String ImportCommand_ExtensionClassNotInstanceOf;
	public static String ImportCommand_AttributeNotDefinedInExtension;
	public static String ImportCommand_MissingRequiredAttribute;

	public static String MetadataReplacer_extractMetadataReplacementPairs;
	public static String MetadataReplacer_prepareMetadataReplacements;
	public static String MetadataReplacer_performMetadataReplacements;
	/**
	 * Each MetadataReplacer entry that describes a condition carries a $uid companion, including
	 * both hashDiffersPossibleExplanation entries. The three progress-style entries above and
	 * metadataReplacedByUnit are single fields.
	 */
	public static String MetadataReplacer_invalidProperty, MetadataReplacer_invalidProperty$uid;
	public static String MetadataReplacer_selfReference, MetadataReplacer_selfReference$uid;
	public static String MetadataReplacer_mismatchedIuId, MetadataReplacer_mismatchedIuId$uid;
	public static String MetadataReplacer_mismatchedIuVersion, MetadataReplacer_mismatchedIuVersion$uid;
	public static String MetadataReplacer_missingProperty, MetadataReplacer_missingProperty$uid;
	public static String MetadataReplacer_multipleMetadataReplacements, MetadataReplacer_multipleMetadataReplacements$uid;
	public static String MetadataReplacer_replacingMetadataReplacement, MetadataReplacer_replacingMetadataReplacement$uid;
	public static String MetadataReplacer_artifactsDiffer, MetadataReplacer_artifactsDiffer$uid;
	public static String MetadataReplacer_metadataReplacedByUnit;
	public static String MetadataReplacer_hashDiffers, MetadataReplacer_hashDiffers$uid;
	public static String MetadataReplacer_hashDiffersPossibleExplanation1, MetadataReplacer_hashDiffersPossibleExplanation1$uid;
	public static String MetadataReplacer_hashDiffersPossibleExplanation2, MetadataReplacer_hashDiffersPossibleExplanation2$uid;
	
	public static String ReplaceMetadataApplication_usageError;
	public static String ReplaceMetadataApplication_repositoryOpenFailed;
	public static String ReplaceMetadataApplication_repositoryLocation;
	public static String ReplaceMetadataApplication_offering;
	public static String ReplaceMetadataApplication_su;

	public static String FeatureDependencies_Feature_Requires_Exclusive, FeatureDependencies_Feature_Requires_Exclusive$uid;

	public static String FeatureSelectionValidation_RequireAtLeastOneFeature, FeatureSelectionValidation_RequireAtLeastOneFeature$uid;
	public static String FeatureSelectionValidation_RequireAtLeastOneValidFeature, FeatureSelectionValidation_RequireAtLeastOneValidFeature$uid;

	public static String UndefinedOffering;
	
	/**
	 * Java identifiers are case-sensitive, so names that differ only by a trailing c or C, such as
	 * INSTALL and INSTALLc or UNINSTALL and UNINSTALLC, are distinct fields and distinct keys.
	 */
	public static String CMD_TOOL_ID_IBMIM;
	public static String CMD_TOOL_ID_IMCL;
	public static String CMD_TOOL_ID_IIMCL;
	public static String CMD_TOOL_ID_INSTALL;
	public static String CMD_TOOL_ID_INSTALLc;
	public static String CMD_TOOL_ID_USERINST;
	public static String CMD_TOOL_ID_USERINSTc;
	public static String CMD_TOOL_ID_GROUPINST;
	public static String CMD_TOOL_ID_GROUPINSTc;	
	public static String CMD_TOOL_ID_UNINSTALL;
	public static String CMD_TOOL_ID_UNINSTALLC;
	public static String CMD_TOOL_ID_IMUTILSc;
	public static String CMD_TOOL_ID_IIMUTILSc;	
	
	/**
	 * Each Cmd_ group shares a stem, but the suffixes vary. The silent and console groups declare
	 * only Header and Descr, while install adds Param_Id, Param_Header, Examples and result
	 * entries. Code must read each message by its exact field and not assume a complete suffix
	 * set.
	 */
	public static String Cmd_imTool_Header;
	public static String Cmd_imTool_Descr;

	public static String Cmd_accessRights_Header;
	public static String Cmd_accessRights_Param_Id;
	public static String Cmd_accessRights_Descr;
	public static String Cmd_accessRights_Examples;
	
	public static String Cmd_help_Param_Header;
	public static String Cmd_help_commandVar;
	public static String Cmd_help_Header;
	public static String Cmd_help_Descr;
	public static String Cmd_help_Examples;

	public static String Cmd_listInstallationDirectories_Header;
	public static String Cmd_listInstallationDirectories_Descr;
	public static String Cmd_listInstallationDirectories_Examples;
	
	public static String Cmd_listInstalledPackages_Header;
	public static String Cmd_listInstalledPackages_Descr;
	public static String Cmd_listInstalledPackages_Examples;
	
	public static String Cmd_listInstalledFeatures_Param_Header;
	public static String Cmd_listInstalledFeatures_Header;
	public static String Cmd_listInstalledFeatures_Descr;
	public static String Cmd_listInstalledFeatures_Examples;
	public static String Cmd_listInstalledFeatures_multipleInstancesError;
	
	public static String Cmd_silent_Header;
	public static String Cmd_silent_Descr;
	
	public static String Cmd_console_Header;
	public static String Cmd_console_Descr;
	
	public static String Cmd_web_Param_Id;
	public static String Cmd_web_Param_Header;
	public static String Cmd_web_Header;
	public static String Cmd_web_Descr;
	public static String Cmd_web_Example;
	
	public static String Cmd_acceptLicense_Header;
	public static String Cmd_acceptLicense_Descr;
	
	public static String Cmd_stopBlockingProcesses_Header;
	public static String Cmd_stopBlockingProcesses_Descr;
	
	public static String Cmd_updateAll_Header;
	public static String Cmd_updateAll_Descr;
	
	public static String Cmd_uninstallAll_Header;
	public static String Cmd_uninstallAll_Descr;
	
	public static String Cmd_installAll_Header;
	public static String Cmd_installAll_Descr;
	public static String Cmd_installAll_Processing;
	public static String Cmd_installAll_Processing_Package;

	public static String Cmd_ignoreRepostoryDigest_Header;
	public static String Cmd_ignoreRepostoryDigest_Descr;

	public static String Cmd_version_Header;
	
	public static String Cmd_isAdmin_Header;
	
	public static String Cmd_launcherSuppressErrors_Header;
	
	public static String Cmd_showProgress_Header;
	public static String Cmd_showVerboseProgress_Header;
	
	public static String Cmd_restartPackage_Header;

	public static String Cmd_installUrl_Header;
	public static String Cmd_installUrl_Param_Header;
	public static String Cmd_url_Param_Header;
	public static String Cmd_url_Header;

	public static String Cmd_log_Header;
	public static String Cmd_log_Param_Id;
	public static String Cmd_log_Param_Header;
	public static String Cmd_log_Descr;

	public static String Cmd_input_Header;
	public static String Cmd_input_Param_Id;
	public static String Cmd_input_Param_Header;
	public static String Cmd_input_Descr;
	public static String Cmd_input_Examples;
	
	public static String Cmd_record_Header;
	public static String Cmd_record_Param_Id;
	public static String Cmd_record_Param_Header;
	public static String Cmd_record_Descr;
	public static String Cmd_record_Examples;

	public static String Cmd_dataLocation_Header;
	public static String Cmd_dataLocation_Param_Id;
	public static String Cmd_dataLocation_Param_Header;
	public static String Cmd_dataLocation_Descr;
	
	public static String Cmd_preference_Descr;

	public static String Cmd_property_Header;
	public static String Cmd_property_Param_Id;
	public static String Cmd_property_Param_Header;
	public static String Cmd_property_Descr;	
	public static String Cmd_property_Examples;	

	public static String Cmd_skipInstall_Header;
	public static String Cmd_skipInstall_Param_Id;
	public static String Cmd_skipInstall_Param_Header;
	public static String Cmd_skipInstall_Descr;	
	
	public static String Cmd_passwordKey_Header;
	public static String Cmd_passwordKey_Param_Id;
	public static String Cmd_passwordKey_Param_Header;
	
	public static String Cmd_liveInput_Header;
	public static String Cmd_liveInput_Param_Header;	
	public static String Cmd_liveInput_Descr;
	public static String Cmd_liveInput_Examples;
	
	public static String Cmd_encryptString_Header;
	public static String Cmd_encryptString_Param_Id;
	public static String Cmd_encryptString_Param_Header;
	public static String Cmd_encryptString_Descr;
	
	public static String Cmd_install_Header;
	public static String Cmd_install_Param_Id;
	public static String Cmd_install_Param_Header;
	public static String Cmd_install_Descr;
	public static String Cmd_install_Examples;
	public static String Cmd_install_installed;
	public static String Cmd_install_modified;
	public static String Cmd_install_updated;
	public static String Cmd_install_rolledBack;

	/**
	 * Cmd_install_multipleInstancesError is the only entry in the install command group with a
	 * $uid companion.
	 */
	public static String Cmd_install_multipleInstancesError, Cmd_install_multipleInstancesError$uid;

	public static String Cmd_rollback_Header;
	public static String Cmd_rollback_Param_Id;
	public static String Cmd_rollback_Param_Header;
	public static String Cmd_rollback_Descr;
	public static String Cmd_rollback_Examples;
	
	public static String Cmd_uninstall_Header;
	public static String Cmd_uninstall_Param_Id;
	public static String Cmd_uninstall_Param_Header;
	public static String Cmd_uninstall_Descr;
	public static String Cmd_uninstall_Examples;
	public static String Cmd_uninstall_uninstalled;

	public static String Cmd_modify_Header;
	public static String Cmd_modify_Param_Id;
	public static String Cmd_modify_Param_Header;
	public static String Cmd_modify_Descr;
	public static String Cmd_modify_Examples;
	
	public static String Cmd_modify_addFeatures_Header;
	public static String Cmd_modify_addFeatures_Param_Id;
	public static String Cmd_modify_addFeatures_Param_Header;
	public static String Cmd_modify_addFeatures_Descr;
	public static String Cmd_modify_addFeatures_Examples;
	
	public static String Cmd_modify_removeFeatures_Header;
	public static String Cmd_modify_removeFeatures_Param_Id;
	public static String Cmd_modify_removeFeatures_Param_Header;
	public static String Cmd_modify_removeFeatures_Descr;
	public static String Cmd_modify_removeFeatures_Examples;

	/**
	 * Each of the six modify error entries here carries a $uid companion, unlike the Header, Descr
	 * and Examples entries of the modify groups above.
	 */
	public static String Cmd_modify_duplicatedFeaturesError, Cmd_modify_duplicatedFeaturesError$uid;
	public static String Cmd_modify_noFeatureListError, Cmd_modify_noFeatureListError$uid;
	public static String Cmd_modifyFeatures_multipleInstancesError, Cmd_modifyFeatures_multipleInstancesError$uid;
	public static String Cmd_modifyInvalidInstallDirectoryError, Cmd_modifyInvalidInstallDirectoryError$uid;
	public static String Cmd_modifyINoInstanceFoundError, Cmd_modifyINoInstanceFoundError$uid;
	public static String Cmd_modifyIInvalidAppDataError, Cmd_modifyIInvalidAppDataError$uid;

	public static String Cmd_installationDirectory_Header;
	public static String Cmd_installationDirectory_Param_Id;
	public static String Cmd_installationDirectory_Param_Header;	
	public static String Cmd_installationDirectory_Descr;
	public static String Cmd_installationDirectory_notFound;
	
	public static String Cmd_sharedResourcesDirectory_Header;
	public static String Cmd_sharedResourcesDirectory_Param_Id;
	public static String Cmd_sharedResourcesDirectory_Param_Header;	
	public static String Cmd_sharedResourcesDirectory_Descr;
	
	public static String Cmd_eclipseLocation_Header;
	public static String Cmd_eclipseLocation_Param_Id;
	public static String Cmd_eclipseLocation_Param_Header;	
	public static String Cmd_eclipseLocation_Descr;
	
	public static String Cmd_installFixes_Header;
	public static String Cmd_installFixes_Param_Id;
	public static String Cmd_installFixes_Param_Header;
	public static String Cmd_installFixes_Descr;

	public static String Cmd_repository_Examples;
	public static String Cmd_eclipsedir_Header;
	public static String Cmd_eclipsedir_Param_Header;	
	
	public static String Cmd_exportInstallData_Header;
	public static String Cmd_exportInstallData_Param_Id;
	public static String Cmd_exportInstallData_Param_Header;
	public static String Cmd_exportInstallData_Descr;

	public static String Cmd_validate_Header;
	public static String Cmd_validate_Descr;
	public static String Cmd_validate_Examples;

	public static String Cmd_purgeAll_Header;
	public static String Cmd_purgeAll_Descr;
	public static String Cmd_purgeAll_Examples;
	
	public static String Cmd_purgeData_Header;
	public static String Cmd_purgeData_Descr;
	public static String Cmd_purgeData_Examples;

	public static String Cmd_preservePrefs_Header;
	public static String Cmd_preservePrefs_Descr;

	public static String Cmd_mode_Header;
	public static String Cmd_mode_Descr;

	public static String Cmd_saveCredential_Header;
	public static String Cmd_saveCredential_Descr;
	public static String Cmd_saveCredential_Examples;

	public static String Cmd_passportAdvantage_Header;
	public static String Cmd_passportAdvantage_Examples;

	public static String Cmd_userName_Header;
	public static String Cmd_userName_Param_Id;
	public static String Cmd_userName_Param_Header;
	
	public static String Cmd_userPassword_Header;
	public static String Cmd_userPassword_Param_Id;
	public static String Cmd_userPassword_Param_Header;
	
	public static String Cmd_proxyHost_Header;
	public static String Cmd_proxyHost_Param_Id;
	public static String Cmd_proxyHost_Param_Header;
	public static String Cmd_proxyHost_Examples;
	
	public static String Cmd_proxyPort_Header;
	public static String Cmd_proxyPort_Param_Id;
	public static String Cmd_proxyPort_Param_Header;
	
	public static String Cmd_proxyUserName_Header;
	public static String Cmd_proxyUserName_Param_Id;
	public static String Cmd_proxyUserName_Param_Header;
	public static String Cmd_proxyUserName_Examples;
	
	public static String Cmd_proxyUserPassword_Header;
	public static String Cmd_proxyUserPassword_Param_Id;
	public static String Cmd_proxyUserPassword_Param_Header;
	
	public static String Cmd_useSOCKS_Header;
	public static String Cmd_useSOCKS_Examples;
	
	public static String Cmd_verbose_Header;
	public static String Cmd_verbose_Examples;
	public static String Cmd_verbose_sharedResourcesDirectory;
	public static String Cmd_verbose_shared;
	public static String Cmd_verbose_packageGroup;
	public static String Cmd_verbose_name;
	public static String Cmd_verbose_installationDirectory;
	public static String Cmd_verbose_translations;
	public static String Cmd_verbose_package;
	public static String Cmd_verbose_version;
	public static String Cmd_verbose_repository;
	public static String Cmd_verbose_features;
	public static String Cmd_verbose_fixes;
	public static String Cmd_verbose_none;

	public static String Cmd_restartScriptLocation_Header;	
	public static String Cmd_restartScriptLocation_Param_Header;	

	public static String Cmd_reinstallIM_Header;
	public static String Cmd_reinstallIM_Descr;

	public static String SaveCredential_Credential;
	public static String SaveCredential_Successful;
	public static String SaveCredential_NotSaved;
	public static String SaveCredential_URLExist;
	public static String SaveCredential_URLNotExist;
	public static String SaveCredential_ContainsValidCredential;
	public static String SaveCredential_Exception;
	public static String SaveCredential_Error_NoProxyCredential;
	public static String SaveCredential_Error_MalformedUrl;
	public static String SaveCredential_Error_UnsupportProtocol;
	public static String SaveCredential_Error_InvalidProxyPort;
	public static String SaveCredential_Error_ConnectUrl;
	public static String SaveCredential_Reasons;
	public static String SaveCredential_Error_KeyringIsNotAccessible;
	public static String SaveCredential_Error_KeyringIsNotFullyQualified;
	public static String SaveCredential_Error;

	public static String CommandsFromInputFileWarning;
	public static String MessageWarning;
	public static String MessageError;
	
	public static String AgentInput_PPA_0;
	public static String AgentInput_PPA_1;
	public static String AgentInput_PPA_2;

	public static String CommandRecorder_Exeption_During_Save;
	public static String CommandRecorder_Cannot_Save_Response_File;
	
	public static String Cmd_Error_Incorrect_Parameter_BadPackage_ImIdWithVersion;
	
	public static String CmdLine_Imcl_Install_Kit_Help_Prefix;
	
	public static String Cmd_viewLog_Header;
	public static String Cmd_viewLog_Param_Id;
	public static String Cmd_viewLog_Param_Header;
	public static String Cmd_viewLog_Desc;
	public static String Cmd_viewLog_Example;
	public static String Cmd_viewLog_Error_LogFileNotExist;
	public static String Cmd_viewLog_Error_NoLogFiles;
	public static String Cmd_viewLog_File_Header;
	public static String Cmd_viewLog_Entry_Header;
	
	public static String Agent_keyringPathRelative;
	
	public static String AgentReopenRepositoryPrompter_VolumeRepo_title;
	public static String AgentReopenRepositoryPrompter_VolumeRepo_titleMessage;
	public static String AgentReopenRepositoryPrompter_VolumeRepo_artifactNotAvailableOnDiskSetLabeled;
	public static String AgentReopenRepositoryPrompter_VolumeRepo_artifactNotAvailableOnUnknownDiskSet;
	
	public static String AgentReopenRepositoryPrompter_title;
	public static String AgentReopenRepositoryPrompter_titleMessage;
	public static String AgentReopenRepositoryPrompter_offeringNotAvailable;
	
	public static String Feature_Uninstall_Error_FeatureRequired;
	
	/**
	 * Feature_Recursive_Dependency and Unhandled_Exception_Detected below it each carry a $uid
	 * companion. Feature_Uninstall_Error_FeatureRequired above is a single field.
	 */
	public static String Feature_Recursive_Dependency, Feature_Recursive_Dependency$uid;

	public static String Unhandled_Exception_Detected, Unhandled_Exception_Detected$uid;

	/**
	 * Each locked-process entry declares four fields on one line: the base name plus $uid,
	 * $explanation and $useraction.
	 */
	public static String CheckLockedProcesses_MustStop, CheckLockedProcesses_MustStop$uid, CheckLockedProcesses_MustStop$explanation, CheckLockedProcesses_MustStop$useraction;
	public static String CheckLockedProcesses_CouldNotStop, CheckLockedProcesses_CouldNotStop$uid, CheckLockedProcesses_CouldNotStop$explanation, CheckLockedProcesses_CouldNotStop$useraction;
	
	/**
	 * Both LocationCheckManager initialization entries, the circular-order entry and the
	 * process-termination entry below each carry a $uid companion.
	 */
	public static String LocationCheckManager_Initialization_Not_Called, LocationCheckManager_Initialization_Not_Called$uid;
	public static String LocationCheckManager_Initialization_Called_with_no_Jobs, LocationCheckManager_Initialization_Called_with_no_Jobs$uid;
	public static String SortUtil_Circular_Order_Dependency, SortUtil_Circular_Order_Dependency$uid;
	
	public static String LockedFilesChecker_ProcessTerminationInfo, LockedFilesChecker_ProcessTerminationInfo$uid;
	
	//
	// Ensure that no instances of this class can be created
	//
	private Messages() {
	}

	/**
	 * Fields declared after the private constructor are ordinary static fields of the same class.
	 * Where a member sits relative to the constructor has no effect. What matters is that they sit
	 * above the static block and have no initializer.
	 */
	public static String AbstractCommand_PropertyCannotBeModified;
	public static String AbstractInstallCommand_DuplicatePackageId;
	public static String AbstractInstallCommand_Non_portable_package_with_portable_switch;
	public static String AbstractInstallCommand_Offering_does_not_support_portable;
	public static String AbstractInstallCommand_Portable_package_without_portable_switch;
	public static String AbstractInstallCommand_Repo_Incorrect_Architecture_For_Profile;
	/**
	 * The Unix and Windows unsupported-character entries each carry $uid, $explanation and
	 * $useraction companions. The symbolic-link entries below are single fields.
	 */
	public static String Agent_Profile_Install_Location_Unsupported_Chars_Unix, Agent_Profile_Install_Location_Unsupported_Chars_Unix$uid, Agent_Profile_Install_Location_Unsupported_Chars_Unix$explanation, Agent_Profile_Install_Location_Unsupported_Chars_Unix$useraction;
	public static String Agent_Profile_Install_Location_Unsupported_Chars_Windows, Agent_Profile_Install_Location_Unsupported_Chars_Windows$uid, Agent_Profile_Install_Location_Unsupported_Chars_Windows$explanation, Agent_Profile_Install_Location_Unsupported_Chars_Windows$useraction;
	public static String Agent_Profile_Symbolic_Links_Unsupported;
	public static String Agent_Profile_Symbolic_Links_Unsupported_Cannot_Resolve;
	public static String Cmd_uninstall_failed;
	public static String Cmd_viewLicense_Error_CannotLoadLicenseText;
	public static String Cmd_viewLicense_Error_NoLicenses;
	public static String CommandRecorder_Cannot_Create_Record_File;
	public static String CommandRecorder_Cannot_Write_to_Record_File;
	public static String CommandRecorder_Error_Setting_Response_File_Attributes;
	public static String Director_Operation_Cancelled_By_The_User;
	public static String Director_Post_Session_Problem;
	public static String Engine_Operation_Canceled_By_User;
	public static String Enter_ApplicationDataLocation_Not_Writable;
	public static String FeatureDependency_Computing_Dependencies_Amongst_Features;
	public static String FeatureDependency_Exception_When_Computing_Feature_Dependencies;
	public static String GenerateResponseFileCommand_Invalid_Options;
	public static String GenerateResponseFileCommand_No_Packages_Installed;
	public static String GenerateResponseFileCommand_Summary;
	public static String GroupMode_enterAReadableAndWritableApplicationDataLocation;
	public static String ImportCommand_MissingAttributes;
	public static String InputParser_problem_at_name;
	public static String InputVariableSubstitution_CmdLineVarNotDeclared;
	public static String InputVariableSubstitution_VarNotSet;
	public static String InstallRegistry_Inconsistent_Metadata;
	public static String InstallRegistry_dataLocationConflict;
	public static String InstallRegistry_partitionedDataLocationNotSupported;
	public static String ResponseFileFromRepositories_Common_Data_Label;
	public static String ResponseFileFromRepositories_Data_For_Offering_Label;
	public static String ResponseFileFromRepositories_Install_Location_For;
	public static String ResponseFileFromRepositories_Install_Location_For_Offering;
	public static String ResponseFileFromRepositories_No_Packages_Found;
	public static String SaveCredential_Error_ConnectPPA;
	public static String SaveCredential_PPA_Reasons;
	public static String UnsatisfiedOfferingCapabilityDuringUninstall;
	public static String WindowSystemUtils_unsupportedWindowsSystemInProfile;
	/**
	 * New fields should be added above the static block without an initializer. Static
	 * initializers run in the order they appear in the source. A field placed below the block with
	 * an initializer such as "= null" would run after the block and overwrite whatever value the
	 * block left in it.
	 */
	public static String WindowSystemUtils_unsupportedWindowsSystemInUpdate;

	static {
		// This is the only executable statement in the class, and the JVM runs it once per loading
		// of the class, under its class-initialization lock. Threads that first read a field
		// concurrently wait until it finishes, then see the values it left. If the call throws,
		// the first access fails with ExceptionInInitializerError, and every later access in that
		// loader fails with NoClassDefFoundError.
		Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
