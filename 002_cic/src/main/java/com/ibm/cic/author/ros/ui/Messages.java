/*
 * Declares the UI's localized texts as public static String fields of an NLS subclass, one field
 * per message key, and fills them in a static initializer that passes BUNDLE_NAME and this class
 * to Statuses.ST.initializeMessages. Callers read the fields directly; for example, CicUtilities
 * returns the CicUtilities_err_ fields as its validation error texts. A field holds null until
 * that initializer has run. Java runs a class's static initialization before another class first
 * reads one of its static fields, so outside readers never see the fields before the block has
 * executed.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

/**
 * Under the NLS convention this class follows, each public static String field is bound to the
 * bundle key spelled exactly like the field, case included. A field's name is therefore its key:
 * renaming a field, or a key in the resource, separates the two, and where a field sits in the
 * class has no effect on what it is bound to.
 */
public class Messages extends NLS {
    /**
     * Dotted base name of the message resource handed to the static initializer; it must match
     * where that resource lives, or no field gets a value.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.author.ros.ui.messages"; //$NON-NLS-1$

    /**
     * These fields have no initializer and are not final, because they get their text in the
     * static block below rather than where they are declared; the same holds for every field in
     * the class.
     */
    public static String AgentProperties_OfferingsPrefs_offeringId;
    public static String AgentProperties_StringPrefs_value;
    public static String AppController_checkUpdates;
    public static String AppController_ConnectPPATask;
    public static String AppController_getArtifacts;
    public static String AppController_OpenServiceTask;
    public static String AppController_readArtifacts;
    public static String AppController_taskPkgRead;

    /**
     * The CompletionPage_ prefix recurs later in the class, with opFailed and opSuccess and with
     * Complete and Completion. Binding goes by the full field name only, so such scattered entries
     * with one prefix behave exactly like a contiguous group.
     */
    public static String CompletionPage_cancelMessage;
    public static String CompletionPage_detailsButtonLabel;
    public static String CompletionPage_dlgMsg;
    public static String CompletionPage_dlgTitle;
    public static String CompletionPage_ID;
    public static String CompletionPage_Title;

    public static String ContentItemDetailPage_DescLabel;
    public static String ContentItemDetailPage_NameLabel;
    public static String ContentItemDetailPage_SectionName;

    public static String ContentRepositoryDetailPage_LocationLabel;
    public static String ContentRepositoryDetailPage_NameLabel;
    public static String ContentRepositoryDetailPage_No;
    public static String ContentRepositoryDetailPage_ReadOnlyLabel;
    public static String ContentRepositoryDetailPage_SectionName;
    public static String ContentRepositoryDetailPage_Yes;

    public static String ContentSelectionBlock_CheckUpdatesButtonLabel;
    public static String ContentSelectionBlock_CloseRepoButtonLabel;
    public static String ContentSelectionBlock_errClosing;
    public static String ContentSelectionBlock_error;
    public static String ContentSelectionBlock_HeadingContent;
    public static String ContentSelectionBlock_HeadingRecommend;
    public static String ContentSelectionBlock_Status;
    public static String ContentSelectionBlock_LabelShowAll;
    public static String ContentSelectionBlock_LabelShowRecommended;
    public static String ContentSelectionBlock_OpenPPAButtonLabel;
    public static String ContentSelectionBlock_OpenRepoButtonLabel;
    public static String ContentSelectionBlock_OpenRepoPrompt;

    public static String ContentSource_errOpenFail;
    public static String ContentSource_taskOpening;
    public static String ContentSource_taskReading;

    public static String ContentVersionDetailPage_IdLabel;
    public static String ContentVersionDetailPage_NameLabel;
    public static String ContentVersionDetailPage_ReleaseDataLabel;
    public static String ContentVersionDetailPage_RepoLocationLabel;
    public static String ContentVersionDetailPage_SectionName;
    public static String ContentVersionDetailPage_TypeFix;
    public static String ContentVersionDetailPage_TypeInstallPackage;
    public static String ContentVersionDetailPage_TypeLabel;
    public static String ContentVersionDetailPage_TypeLicense;
    public static String ContentVersionDetailPage_TypeUpdate;
    public static String ContentVersionDetailPage_VendorLabel;
    public static String ContentVersionDetailPage_VersionLabel;

    /**
     * More CopyWizard_ keys follow further down, from CopyWizard_FinishLabel onward; all of them
     * are separate keys despite the shared prefix.
     */
    public static String CopyWizard_errSameContent;
    public static String CopyWizard_StatusMsgCancelled;
    public static String CopyWizard_SummaryOpName;

    public static String CredentialsPage_ClearButtonLabel;
    public static String CredentialsPage_ConfirmDlgMsg;
    public static String CredentialsPage_ConfirmDlgMsgPPAconnected;
    public static String CredentialsPage_ConfirmDlgTitle;
    public static String CredentialsPage_DescLabel;

    public static String DeleteWizard_summaryOpName;

    /**
     * These names have a digit right after the underscore, which Java accepts because the
     * identifier does not start with it; the bundle keys must carry the same characters, such as
     * DiskSpaceBlock_0KB.
     */
    public static String DiskSpaceBlock_0B;
    public static String DiskSpaceBlock_0GB;
    public static String DiskSpaceBlock_0KB;
    public static String DiskSpaceBlock_0MB;
    public static String DiskSpaceBlock_available;
    public static String DiskSpaceBlock_NA;
    public static String DiskSpaceBlock_required;

    public static String ENurturePage_QuestionForOfferingTitle;
    public static String ENurturePage_QuestionNotAnsweredError;
    public static String ENurturePage_QuestionsNotAvailable;

    /**
     * HideFeatureAction_ keys appear here and again in the alphabetical block with hiddenGroupName
     * and hiddenGroupDescription; PPAConnectDialog_ likewise appears in three separate places in
     * the class.
     */
    public static String HideFeatureAction_actionName;
    public static String HideFeatureAction_toolTipText;
    public static String PPAConnectDialog_errConnectFail;
    public static String PPAContentSource_errOpenFailed;
    public static String PPAContentSource_OpenTaskLabel;
    public static String PPAContentSource_PPAFullDisplay;

    /**
     * Each field here binds to its own key, and the mixed capitalisation is part of those keys:
     * ErrBadHttpSocksHost and ErrBadHttpSOCKSPort must be matched exactly as written in the
     * resource, since lookup is case-sensitive.
     */
    public static String ProxyPreferencePage_EnableFTP;
    public static String ProxyPreferencePage_EnableHTTPProxy;
    public static String ProxyPreferencePage_ErrBadFTPHost;
    public static String ProxyPreferencePage_ErrBadFTPPort;
    public static String ProxyPreferencePage_ErrBadHttpPort;
    public static String ProxyPreferencePage_ErrBadHttpProxy;
    public static String ProxyPreferencePage_ErrBadHttpSocksHost;
    public static String ProxyPreferencePage_ErrBadHttpSOCKSPort;
    public static String ProxyPreferencePage_FTPProxy;
    public static String ProxyPreferencePage_HTTPProxy;
    public static String ProxyPreferencePage_ProxyPort;
    public static String ProxyPreferencePage_ProxyServer;
    public static String ProxyPreferencePage_SOCKSHost;
    public static String ProxyPreferencePage_SOCKSPort;
    public static String ProxyPreferencePage_UseHTTPSOCKS;
    public static String QSView_copyWizLabel;
    public static String QSView_deleteWizLabel;

    public static String RemoveRepositoryAction_actionName;
    public static String RemoveRepositoryAction_toolTipText;
    public static String RenameDialog_emptyName;
    public static String RenameDialog_nameExists;
    public static String RenameDialog_newName;
    /**
     * The ROSActionBarAdvisor_ group is split, with AboutMenu and AboutDlgTitle declared a few
     * lines further down; both parts bind the same way.
     */
    public static String ROSActionBarAdvisor_AdvancedMenu;
    public static String ROSActionBarAdvisor_AgentPreferencesMenu;
    public static String ROSActionBarAdvisor_FileMenu;
    public static String ROSActionBarAdvisor_HelpMenu;
    public static String ROSActionBarAdvisor_LicensePolicyMenu;
    public static String ROSActionBarAdvisor_OpenMenu;
    public static String ROSActionBarAdvisor_PreferenceMenu;
    public static String ROSActionBarAdvisor_DeleteMenu;
    public static String ROSActionBarAdvisor_CopyMenu;

    public static String ROSWorkbenchWindowAdvisor_WindowTitle;

    public static String ROSWorkbenchWindowAdvistor_runningPU;

    public static String ROS_PU_Name;

    public static String ROSActionBarAdvisor_AboutMenu;
    public static String ROSActionBarAdvisor_AboutDlgTitle;

    /**
     * AddRepositoryDialog_ has further keys in the alphabetical block (browseDialogMessage,
     * browseDialogTitle, newRepTitle); none of them replaces any of these.
     */
    public static String AddRepositoryDialog_BrowseButton;
    public static String AddRepositoryDialog_dlgDesc;
    public static String AddRepositoryDialog_dlgMsgErr;
    public static String AddRepositoryDialog_dlgDamagedRepo;
    public static String AddRepositoryDialog_dlgTitle;
    public static String AddRepositoryDialog_dlgTitleError;
    public static String AddRepositoryDialog_lblRepo;
    public static String AddRepositoryDialog_lblUseLocation;
    public static String AddRepositoryDialog_RepoName;

    public static String CloseRepositoriesDialog_dlgMsg;
    public static String CloseRepositoriesDialog_dlgTitle;
    public static String CloseRepositoriesDialog_dlgTitle2;
    public static String CloseRepositoriesDialog_lblClose;

    public static String ContentDestinationPage_BrowseButton;
    public static String ContentDestinationPage_DestSectionDesc;
    public static String ContentDestinationPage_DirDlgDesc;
    public static String ContentDestinationPage_DirDlgTitle;
    public static String ContentDestinationPage_ErrFreeSpace;
    public static String ContentDestinationPage_ErrNotDir;
    public static String ContentDestinationPage_ErrNoWrite;
    public static String ContentDestinationPage_PageDesc;
    public static String ContentDestinationPage_PageTitle;
    public static String ContentDestinationPage_SectionDesc;

    public static String ContentModel_taskNameOpen;
    public static String ContentModel_notEntitled;

    /**
     * CopySummaryPage_name here and CopySummaryPage_Name in the alphabetical block differ only by
     * case, so they are two separate fields bound to two separate keys, and merging them would
     * leave one key without a field.
     */
    public static String CopyContentStatusPage_title;
    public static String CopySummaryPage_destinationSection;
    public static String CopySummaryPage_lacationLabel;
    public static String CopySummaryPage_MsgExisting;
    public static String CopySummaryPage_MsgNew;
    public static String CopySummaryPage_name;
    public static String CopySummaryPage_section;
    public static String CopySummaryPage_title;
    /**
     * BandagePage_Step1 and BandagePage_Step2 here are distinct from BandagePage_stepOne and
     * BandagePage_stepTwo later on; each of the four needs its own entry in the resource.
     */
    public static String BandagePage_Copy;
    public static String BandagePage_Prereq;
    public static String BandagePage_Note1;
    public static String BandagePage_Note2;
    public static String BandagePage_Step1;
    public static String BandagePage_Step2;
    public static String BandagePage_NextStep;
    public static String CopyWizard_FinishLabel;
    public static String CopyWizard_taskCopy;
    public static String CopyWizard_taskCopy2;
    public static String CopyWizard_copyLog;
    public static String CopyWizard_WizardName;
    public static String CopyWizard_CannotCreateNewRepository;
    public static String CopyWizard_CannotOpenExistingRepository;
    public static String CopyWizard_CannotWriteToExistingRepository;

    public static String DeleteContentSelectionPage_desc;
    public static String DeleteContentSelectionPage_errNoSelection;
    public static String DeleteContentSelectionPage_id;
    public static String DeleteContentSelectionPage_section;
    public static String DeleteContentSelectionPage_title;
    public static String DeleteSummaryPage_desc;
    public static String DeleteSummaryPage_id;
    public static String DeleteSummaryPage_section;
    public static String DeleteSummaryPage_title;
    public static String DeleteWizard_deleteErr;
    public static String DeleteWizard_finishLabel;
    public static String DeleteWizard_jobName;
    public static String DeleteWizard_taskLabel;
    public static String DeleteWizard_wizardName;

    public static String SelectionSummaryTree_header1;
    public static String SelectionSummaryTree_header2;
    public static String SourceSelectionPage_desc;
    public static String SourceSelectionPage_id;
    public static String SourceSelectionPage_ppaAlreadyConnected;
    public static String SourceSelectionPage_section;
    public static String SourceSelectionPage_title;

    /**
     * Three separate keys under the SourceSelectionPage_ prefix; each is read on its own, so
     * supplying text for one does not fill the others.
     */
    public static String SourceSelectionPage_missingBaseMsg;
    public static String SourceSelectionPage_missingAnyBaseMsg;
    public static String SourceSelectionPage_missingFixBaseMsg;

    /**
     * Belongs by prefix with the ContentDestinationPage_ group above but is declared here;
     * placement is irrelevant to binding.
     */
    public static String ContentDestinationPage_resolvingArtifacts;
    public static String CompletionPage_opFailed;
    public static String CompletionPage_opSuccess;

    public static String PreferencePage_Internet_Note;
    public static String PreferencePage_Internet_NoteMsg;
    public static String PreferencePage_Internet_SSLGroup;
    public static String PreferencePage_Internet_SSLLabel;
    public static String PreferencePage_Internet_SessionNote;

    public static String PreferencePage_Internet_NonsecureModeButton;
    public static String PreferencePage_Internet_Permanent;
    public static String PreferencePage_Internet_SessionOnly;

    public static String QSView_Copy_description;
    public static String QSView_Delete_description;
    public static String QSView_CreateExtLabel;
    public static String QSView_CreateExt_Des;

    public static String ROSAuthorUI_itemPackagesRequireNewerPU;
    public static String ROSAuthorUI_repositoryPackagesRequireNewerPU;
    public static String ROSAuthorUI_packageRequiresNewerPU;

    public static String ROSAuthorUI_notEntitledPackage;
    public static String ROSAuthorUI_notEntitledPackageVersion;
    public static String ROSAuthorUI_notEntitledRepository;

    public static String CicUtilities_err_starts_with_http;
    public static String CicUtilities_err_invalid_no_host;
    public static String CicUtilities_err_malformed;
    public static String CicUtilities_err_begin_with_ftp_http;

    /**
     * Four keys sharing the UserStatusFeedbackHandler_ prefix; each is bound independently.
     */
    public static String UserStatusFeedbackHandler_errLabel;
    public static String UserStatusFeedbackHandler_warningsPrompt;
    public static String UserStatusFeedbackHandler_errPrompt;
    public static String UserStatusFeedbackHandler_dlgTitleContinue;

    /**
     * Eleven ZipFilesDialog_ keys, among them two overrideWarning entries that are separate from
     * zipFileWarningMsg; all are bound by exact name.
     */
    public static String ZipFilesDialog_zipDlgTitle;
    public static String ZipFilesDialog_zipFileBrowse;
    public static String ZipFilesDialog_zipFileBrowseTitle;
    public static String ZipFilesDialog_zipFileDlgTitle;
    public static String ZipFilesDialog_zipFileErrorMsg;
    public static String ZipFilesDialog_zipFileLabel;
    public static String ZipFilesDialog_zipFileMsg;
    public static String ZipFilesDialog_zipFileWarningMsg;
    public static String ZipFilesDialog_overrideWarningTitle;
    public static String ZipFilesDialog_overrideWarningMsg;
    public static String ZipFilesDialog_description;

    /**
     * This field has no prefix, so its bundle key is exactly ExportDataMenuItem.
     */
    public static String ExportDataMenuItem;

    public static String LogSection_zip_progress;
    public static String LogSection_zip_tooltip;
    public static String LogSection_zipErrorOccurred;
    public static String LogSection_zippingWasCanceled;

    public static String PUAppDataUtil_ZipAddingFile;
    public static String PUAppDataUtil_ZippingInstallData;

    /**
     * ContentBlock_updateTitle_new and ContentBlock_updateFoundMessage_new contain two underscores
     * each, and the full name, suffix included, is the key.
     */
    public static String ContentBlock_updateTitle_new;
    public static String ContentBlock_updateFoundMessage_new;
    public static String ContentBlock_oneUpdateFoundMsg;
    public static String ContentBlock_noUpdateMessage;
    public static String ContentBlock_clickShowAllAction;
    public static String PPAConnectDialog_noOfferingsMsg;
    public static String PPAConnectDialog_ErrorDialog_title;

    /**
     * Keys with the DeletePackageCompletionPage_ prefix are matched character for character, so a
     * name such as DeletePackageCompletionPage_DeletedPacakges must appear in the resource exactly
     * in that form.
     */
    public static String DeletePackageCompletionPage_Completed;
    public static String DeletePackageCompletionPage_DeletedPacakges;
    public static String DeletePackageCompletionPage_Failed;
    public static String DeletePackageCompletionPage_NotDeletedPackages;
    public static String DeletePackageCompletionPage_Success;
    public static String MainPreferencePage_description;
    public static String Page1DefineOffering_identityLabel;
    public static String Page1DefineOffering_versionLabel;
    public static String SaveComponentsDialog_deselectAllButtontext;
    public static String SaveComponentsDialog_dialogMessage;
    public static String SaveComponentsDialog_dialogTitle;
    public static String SaveComponentsDialog_selectAllButtontext;
    public static String SaveComponentsDialog_shellText;
    public static String SaveComponentsDialog_viewLabeltext;

    static {
        // initialize resource bundle
        Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    /**
     * Private constructor that keeps the class from being instantiated; all its state is static.
     */
    private Messages() {
    }

    /**
     * These four fields share a base name and differ by suffixes after a dollar sign, which Java
     * allows in identifiers. Like the rest of the fields declared below the static block, they
     * must stay without initializers: static initialization runs in textual order, so an
     * initializer placed after the block would overwrite the value the block had set.
     */
    public static String PUAppDataLocationNotWriteable;
    public static String PUAppDataLocationNotWriteable$uid;
    public static String PUAppDataLocationNotWriteable$explanation;
    public static String PUAppDataLocationNotWriteable$useraction;

	// the keys the wizards, views, actions and dialogs use (plain texts)
	public static String AbstractSummaryPage_SelectedPackages;
	/**
	 * Apart from the final Page1InfoPart_ entries, this block is kept in case-sensitive
	 * character-code order, which puts ENurturePage before EditFeatureKindAction and PULock before
	 * PackageSelectionBlock; new keys can be slotted in by that rule.
	 */
	public static String AddFeatureGroupAction_addGroupActionName;
	public static String AddFeatureGroupAction_newFeatureGroupDefaultName;
	public static String AddFeatureGroupAction_toolTipText;
	public static String AddRepositoryAction_actionName;
	public static String AddRepositoryAction_tooltipText;
	public static String AddRepositoryDialog_browseDialogMessage;
	public static String AddRepositoryDialog_browseDialogTitle;
	public static String AddRepositoryDialog_newRepTitle;
	public static String AdvancedView_formTitle;
	public static String AgentPreferencesView_viewCaption;
	public static String AgentProperties_FileSelectionBlock_ButtonAdd;
	public static String AgentProperties_FileSelectionBlock_ButtonCopy;
	public static String AgentProperties_FileSelectionBlock_ButtonDelete;
	public static String AgentProperties_FileSelectionBlock_ButtonDialogAddLabel;
	public static String AgentProperties_FileSelectionBlock_ButtonDialogDeleteDesc;
	public static String AgentProperties_FileSelectionBlock_ButtonDialogDeleteLabel;
	public static String AgentProperties_FileSelectionBlock_desc;
	public static String AgentProperties_FileSelectionBlock_name;
	public static String AgentProperties_FileSelectionBlock_selectLocation;
	public static String AgentProperties_FileSelectionBlock_tableLable;
	public static String AgentProperties_LocationDialogMessage;
	public static String AgentProperties_LocationDialogTitle;
	public static String AgentProperties_PreferenceTable_ButtonFilterUnset;
	public static String AgentProperties_PreferenceTable_Label;
	public static String AgentProperties_PreferenceTable_ShowLables;
	public static String AgentProperties_RepositoriesPrefs_button_prefEditable;
	public static String AgentProperties_RepositoriesPrefs_name;
	public static String AgentProperties_RepositoriesPrefs_specialSettings;
	public static String AgentProperties_ScrolledPropertiesBlock_horizontal;
	public static String AgentProperties_ScrolledPropertiesBlock_vertical;
	public static String AggregateOfferingsAction_actionName;
	public static String AggregateOfferingsAction_toolTipText;
	public static String AggregateOfferingsDialog_buttonAddText;
	public static String AggregateOfferingsDialog_dialogMessage;
	public static String AggregateOfferingsDialog_dialogTitle;
	public static String AggregateOfferingsDialog_missingInputErrorMessage;
	public static String AggregateOfferingsDialog_missingInputErrorTitle;
	public static String AggregateOfferingsDialog_shellTitle;
	public static String AggregateOfferingsDialog_targetRepositoryText;
	/**
	 * Separate from BandagePage_Step1 and BandagePage_Step2 and from BandagePage_Prereq declared
	 * earlier; each of these is a distinct key.
	 */
	public static String BandagePage_IWillBeDownloading;
	public static String BandagePage_IWillBeObtaining;
	public static String BandagePage_MakeNote;
	public static String BandagePage_Prerequisite;
	public static String BandagePage_nextPageInstructions;
	public static String BandagePage_prerequisiteSteps;
	public static String BandagePage_stepOne;
	public static String BandagePage_stepTwo;
	public static String BrowseDirectoryDialog_errorDialogMessage;
	public static String CicCommonSettings_badInstanceArea;
	public static String CloneOfferingDialog_dialogMessage;
	public static String CloneOfferingDialog_dialogTitle;
	public static String CloneOfferingDialog_generalErrorMessage;
	public static String CloneOfferingDialog_generalErrorTitle;
	public static String CloneOfferingDialog_identityMustChangeErrorMessage;
	public static String CloneOfferingDialog_identityMustChangeErrorTitle;
	public static String CloneOfferingDialog_shellTitle;
	public static String CloneOfferingsAction_actionName;
	public static String CloneOfferingsAction_toolTipText;
	public static String CompletionPage_Complete;
	public static String CompletionPage_Completion;
	public static String CopyComponentsAction_actionName;
	public static String CopyComponentsAction_toolTipText;
	public static String CopyComponentsDialog_buttonAddText;
	public static String CopyComponentsDialog_buttonCopyMetadataOnlyText;
	public static String CopyComponentsDialog_buttonDeselectAllText;
	public static String CopyComponentsDialog_cannotCopyToSelfErrorMessage;
	public static String CopyComponentsDialog_cannotCopyToSelfErrorTitle;
	public static String CopyComponentsDialog_copy1CompTo1RepoText;
	public static String CopyComponentsDialog_copy1CompToCheckedReposText;
	public static String CopyComponentsDialog_copy1CompToManyReposText;
	public static String CopyComponentsDialog_copyManyCompsTo1RepoText;
	public static String CopyComponentsDialog_copyManyCompsToCheckedReposText;
	public static String CopyComponentsDialog_copyManyCompsToManyRepoText;
	public static String CopyComponentsDialog_dialogMessage;
	public static String CopyComponentsDialog_dialogTitle;
	public static String CopyComponentsDialog_noTargetSelectedErrorMessage;
	public static String CopyComponentsDialog_noTargetSelectedErrorTitle;
	public static String CopyComponentsDialog_progressText;
	public static String CopyComponentsDialog_shellText;
	public static String CopyInfoFromOldToNewOfferingAction_CopyDataToFields;
	public static String CopyInfoFromOldToNewOfferingAction_UseDataFromSelectedPackage;
	public static String CopyPackageCompletionPage_CopiedPackages;
	public static String CopyPackageCompletionPage_CopyCompleted;
	public static String CopyPackageCompletionPage_Fail;
	public static String CopyPackageCompletionPage_NotCopiedPackages;
	public static String CopyPackageCompletionPage_Success;
	/**
	 * Capitalised counterparts of the lower-case CopySummaryPage_ fields declared earlier; they
	 * are different keys, not aliases.
	 */
	public static String CopySummaryPage_Destination;
	public static String CopySummaryPage_Location;
	public static String CopySummaryPage_Name;
	public static String CopySummaryPage_packagesToCopy;
	public static String CopySummaryPage_summary;
	public static String CopyUpdate_errArtifactCopyFailed;
	public static String CopyUpdate_errMetadataFailed;
	public static String CopyUpdate_errNoBase;
	public static String CopyUpdate_taskCopy;
	public static String CopyUpdate_taskCopyArtifacts;
	public static String CopyUpdate_taskCopyMetadata;
	public static String CopyUpdate_taskResolveBase;
	public static String CreateRepFailedMsg;
	public static String CreateWizView_saveQuestionMessageDoYouWantToSave;
	public static String CreateWizView_saveQuestionMessageTooLittleInformation;
	public static String CreateWizView_saveQuestionTitle;
	public static String CreateWizView_taskNameSaving;
	public static String CreateWizard_Title;
	public static String DeleteComponentsAction_actionName;
	public static String DeleteComponentsAction_toolTipText;
	public static String DeleteComponentsDialog_deletingTaskName;
	public static String DeleteComponentsDialog_dialogMessage;
	public static String DeleteComponentsDialog_dialogTitle;
	public static String DeleteComponentsDialog_noteOnlyMetadataWillBeDeletedText;
	public static String DeleteComponentsDialog_shellTitle;
	public static String DeleteComponentsDialog_theseComponentsWillBeDeletedText;
	public static String DeleteFromListAction_actionName;
	public static String DeletePackageWizard_ChoosePackages;
	public static String DeletePackageWizard_Delete;
	/**
	 * DeletePackageWizard_DeletePacakge and DeletePackageWizard_DeletePackage are two distinct
	 * fields and keys, and each must be present in the resource under its own spelling.
	 */
	public static String DeletePackageWizard_DeletePacakge;
	public static String DeletePackageWizard_DeletePackage;
	public static String DeletePackageWizard_Deleting;
	public static String DeletePackageWizard_PackagesToBeDeleted;
	public static String DeletePackageWizard_SelectPackages;
	public static String DeletePackageWizard_Source;
	public static String DeletePackageWizard_Summary;
	public static String DestinationPage_BaseNotFoundInTarget;
	public static String DestinationPage_CheckingArtifacts;
	public static String DestinationPage_Destinatin1;
	public static String DestinationPage_DiskSpaceInfo;
	public static String DestinationPage_InsufficientSpace;
	public static String DestinationPage_NoDestinationSelected;
	public static String DestinationPage_RetrievingArtifacts;
	public static String DestinationPage_SelectDirectory;
	public static String DestinationPage_SelectLocalRepo;
	public static String ENurturePage_PageDescription;
	public static String ENurturePage_PageTitle;
	public static String EditFeatureKindAction_badFeatureNameText;
	public static String EditableTablePart_create;
	public static String FlattenFeatureGroupAction_actionName;
	public static String FlattenFeatureGroupAction_toolTipText;
	public static String GarbageCollectRepositoriesDialog_buttonGarbageCollectDirectoryTooText;
	public static String GarbageCollectRepositoriesDialog_dialogMessage;
	public static String GarbageCollectRepositoriesDialog_dialogTitle;
	public static String GarbageCollectRepositoriesDialog_removingTaskName;
	public static String GarbageCollectRepositoriesDialog_shellTitle;
	public static String GarbageCollectRepositoriesDialog_theseReposWillBeGarbageCollectedText;
	public static String GarbageCollectRepositoryAction_actionName;
	public static String GarbageCollectRepositoryAction_toolTipText;
	public static String GetPackagesPage_AlreadyHaveAllFixes;
	public static String GetPackagesPage_AlreadyHaveLatest;
	public static String GetPackagesPage_CheckPackages;
	public static String GetPackagesPage_CheckingComponents;
	public static String GetPackagesPage_CopyPackages;
	public static String GetPackagesPage_CurrentContent;
	public static String GetPackagesPage_DeselectAll;
	public static String GetPackagesPage_DownloadPackages;
	public static String GetPackagesPage_DownloadScope;
	public static String GetPackagesPage_MetadataOnly;
	public static String GetPackagesPage_NothingSelected;
	public static String GetPackagesPage_PackagesViewFilter;
	public static String GetPackagesPage_Quick;
	public static String GetPackagesPage_SelectDir;
	public static String GetPackagesPage_ShowLatest;
	public static String GetPackagesPage_ShowPackageView;
	public static String GetPackagesPage_selections;
	public static String GetPackagesWizard_Copy;
	public static String GetPackagesWizard_CopyPackages;
	public static String GetPackagesWizard_Copying;
	public static String GetPackagesWizard_CopyingSelected;
	public static String HideFeatureAction_hiddenGroupDescription;
	public static String HideFeatureAction_hiddenGroupName;
	public static String LicensePolicyView_dialogTitle;
	public static String LicensePolicyView_flexTabItemLabel;
	public static String LicensePolicyView_locationLabel;
	public static String LicensePolicyView_newFile;
	public static String LicensePolicyView_newFileActionText;
	public static String LicensePolicyView_newFileActionToolTipText;
	public static String LicensePolicyView_offeringsTabItemLabel;
	public static String LicensePolicyView_openFileActionText;
	public static String LicensePolicyView_openFileActionToolTipText;
	public static String LicensePolicyView_promptToSaveMessage;
	public static String LicensePolicyView_saveFileActionText;
	public static String LicensePolicyView_saveFileActionToolTipText;
	public static String LicensePolicyView_saveFileAsActionText;
	public static String LicensePolicyView_saveFileAsActionToolTipText;
	public static String LicensePolicyView_viewCaption;
	public static String MasterPart_masterSectionText;
	public static String MasterPart_mastersectionDescription;
	public static String MasterPart_revertingComponent0;
	public static String MergeOfferingsJob_CanntUseModifiablePackage;
	/**
	 * MergeOfferingsJob_MustChangeId and MergeOfferingsJob_MustChangeId2 are separate keys; the
	 * trailing digit is part of the second name.
	 */
	public static String MergeOfferingsJob_MustChangeId;
	public static String MergeOfferingsJob_MustChangeId2;
	public static String MergeOfferingsJob_MustCheckVersion;
	public static String MergeOfferingsJob_NotModifiable;
	public static String MergeOfferingsJob_SelectAtMostOneVersion;
	public static String MergeOfferingsJob_SelectPackage;
	public static String MergeOfferingsJob_VersionMustNotEmptied;
	public static String MergeOfferingsJob_jobName;
	public static String ModifyWizard_ChoosePackage;
	public static String ModifyWizard_Confirm;
	public static String ModifyWizard_Finalize;
	public static String ModifyWizard_LeaveModifiable;
	public static String ModifyWizard_LeaveModifiable1;
	public static String ModifyWizard_ModifiablePackage;
	public static String ModifyWizard_ModifyDef;
	public static String ModifyWizard_ModifyFeatures;
	public static String ModifyWizard_ModifyFeaturesAsNeeded;
	public static String ModifyWizard_ModifyInstallationPackage;
	public static String ModifyWizard_ModifyLicenseConfig;
	public static String ModifyWizard_ModifyLicenses;
	public static String ModifyWizard_ModifyProperties;
	public static String ModifyWizard_ModifyingOriginal;
	public static String ModifyWizard_NoNeedToChangeId;
	public static String ModifyWizard_SelectPackage;
	public static String ModifyWizard_TimeToSave;
	public static String ModifyWizard_protectFromChanges;
	public static String NewRepositoryAction_actionName;
	public static String PPAConnectDialog_connectLabel;
	public static String PPAConnectDialog_dlgTitle;
	public static String PULock_InstanceLocationNotFound;
	public static String PackageSelectionBlock_All;
	public static String PackageSelectionBlock_CheckForUpdates;
	public static String PackageSelectionBlock_DeselectAll;
	public static String PackageSelectionBlock_Package;
	public static String PackageSelectionBlock_Recommended;
	public static String PackageSelectionBlock_SelecteAll;
	public static String PackageSelectionBlock_Show;
	public static String Page1DefineOffering_CannotFindContributor;
	public static String Page1DefineOffering_CannotFindSomeContributor;
	public static String Page1DefineOffering_PackageId;
	public static String Page1DefineOffering_ShowLatestOnly;
	public static String Page1DefineOffering_UnexpectedError;
	public static String Page1DefineOffering_badIdentityText;
	public static String Page1DefineOffering_badNameText;
	public static String Page1DefineOffering_badVersionText;
	public static String Page1DefineOffering_browseButton;
	public static String Page1DefineOffering_descriptionText;
	public static String Page1DefineOffering_destLabel;
	public static String Page1DefineOffering_newInstPkgSectionTitle;
	public static String Page1DefineOffering_productsSectionTitle;
	public static String Page1DefineOffering_progressHint;
	public static String Page1DefineOffering_verifyDestinationDirectoryTaskName;
	public static String Page2LabelProvider_unnameFeatureText;
	public static String Page2SelectFeatures_description;
	public static String Page2SelectFeatures_featureColumnHeader;
	public static String Page2SelectFeatures_productColumnHeader;
	public static String Page2SelectFeatures_progressHint;
	public static String Page2SelectFeatures_sizeColumnHeader;
	public static String Page2SelectFeatures_sizeSectionSizeRangeLabel;
	public static String Page2SelectFeatures_sizeSectionTitle;
	public static String Page2SelectFeatures_stateColumnHeader;
	public static String Page2SelectFeatures_tableSectionTitle;
	public static String Page3Licensing_LicFile;
	public static String Page3Licensing_LicType;
	public static String Page3Licensing_Package;
	public static String Page3Licensing_PackageLicenses;
	public static String Page3Licensing_SelectLicense;
	public static String Page3Licensing_progressHint;
	public static String Page4Summary_banner;
	public static String Page4Summary_copyMetadataOnlyButton;
	public static String Page4Summary_description;
	public static String Page4Summary_leaveModifiableDescription;
	public static String Page4Summary_leaveOfferingModifiableButton;
	public static String Page4Summary_metadataOnlyDescription;
	public static String Page4Summary_progressHint3;
	public static String ROEContentProvider_taskText_RetrievingInstallationPackages;
	public static String ROEDetails_ApplyToPacakgeVersion;
	public static String ROEDetails_ApplyToPackageId;
	public static String ROEDetails_Fix;
	public static String ROEDetails_FixId;
	public static String ROEDetails_FixName;
	public static String ROEDetails_FixVersion;
	public static String ROEDetails_contributorIdentityLabel;
	public static String ROEDetails_contributorPageTitle;
	public static String ROEDetails_contributorVersionLabel;
	public static String ROEDetails_featureGroupPageTitle;
	public static String ROEDetails_featurePageTitle;
	public static String ROEDetails_featuresDescriptionLabel;
	public static String ROEDetails_featuresKindLabel;
	public static String ROEDetails_featuresNameLabel;
	public static String ROEDetails_no;
	public static String ROEDetails_noDetailsPageTitle;
	public static String ROEDetails_offeringCustomDetailsLabel;
	public static String ROEDetails_offeringDescriptionLabel;
	public static String ROEDetails_offeringIdentityLabel;
	public static String ROEDetails_offeringNameLabel;
	public static String ROEDetails_offeringPageTyiel;
	public static String ROEDetails_offeringRecommendedLabel;
	public static String ROEDetails_offeringVersionLabel;
	public static String ROEDetails_repositoryLocationLabel;
	public static String ROEDetails_repositoryNameLabel;
	public static String ROEDetails_repositoryPageTitle;
	public static String ROEDetails_yes;
	public static String ROETreeCopyAction_copy;
	public static String ROETreeCutAction_cut;
	public static String ROETreePasteAction_paste;
	public static String RecommendOfferingAction_actionName;
	public static String RecommendOfferingAction_toolTipText;
	public static String RefreshViewerAction_actionName;
	public static String RefreshViewerAction_toolTipText;
	public static String RemoveRepositoriesDialog_buttonRemoveDirectoryTooText;
	public static String RemoveRepositoriesDialog_dialogMessage;
	public static String RemoveRepositoriesDialog_dialogTitle;
	public static String RemoveRepositoriesDialog_removingTaskName;
	public static String RemoveRepositoriesDialog_shellTitle;
	public static String RemoveRepositoriesDialog_theseReposWillBeRemovedText;
	public static String RenameAction_emptyNameErrorText;
	public static String RenameAction_renameFeatureGroup;
	public static String RenameAction_renameFeatureGroupText;
	public static String RenameAction_renameFixText;
	public static String RenameAction_renameOfferingText;
	public static String RenameAction_renameRepositoryText;
	public static String SaveAction_actionName;
	public static String SaveAction_savingTaskName;
	public static String SaveAction_toolTipText;
	public static String SaveAllAction_actionName;
	public static String SaveAllAction_toolTipText;
	public static String SelectDestinationRepositoryBlock_Directory;
	public static String SelectFixesForExistingAction_CheckFixes;
	public static String SelectFixesForExistingAction_Fixes;
	public static String SelectRecommendedAction_CheckUpdateFix;
	public static String SelectRecommendedAction_Recommended;
	public static String SourcePage_BaseNotAvailable;
	public static String SourcePage_BasePkgNotAvailable;
	public static String SourcePage_NoPackagesSelected;
	public static String SourcePage_PageToSelect;
	public static String SourcePage_Source;
	/**
	 * These Page1InfoPart_ entries come after SourcePage_ and so break the ordering of the block
	 * above; since binding goes by name, this has no effect on lookup.
	 */
	public static String Page1InfoPart_nameLabel;
	public static String Page1InfoPart_displayVersionLabel;
	public static String Page1InfoPart_vendorLabel;
	public static String Page1InfoPart_descriptionLabel;
}
