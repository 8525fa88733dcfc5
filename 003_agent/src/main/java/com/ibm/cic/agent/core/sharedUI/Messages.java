/*
 * Holds text for the agent's shared UI (wizard pages, preference pages, dialogs, history and log
 * views) as public static String fields grouped by screen. A static block passes the bundle name
 * and this class to an initializer when the class is first used. The private constructor keeps the
 * class from being instantiated.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the message bundle; it spells out this class's own package and simple name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.agent.core.sharedUI.Messages";//$NON-NLS-1$

	/**
	 * Fields are non-final and unassigned in the source, so any value they hold comes from the
	 * static block below. Java runs that block before outside code can read a field.
	 */
	public static String Agent_AboutDlgTitle;

	public static String AgentUIAction_agentUpdateAvailable;
	public static String AgentUIAction_agentUpdateNotPossible;
	public static String AgentUIWorkbenchWindowAdvisor_BetaCaption;
	public static String AgentUIWorkbenchWindowAdvisor_BetaOverrideCaption;

	public static String AgentUIWorkbenchWindowAdvisor_Recording;
	public static String AgentUIWorkbenchWindowAdvisor_SkipInstall;

	public static String AgentUIWorkbenchWindowAdvisor_Title_Subtitle;
	public static String AgentUIWorkbenchWindowAdvisor_Title_PortableInstall;
	public static String AgentUIWorkbenchWindowAdvisor_Title_ResponseFileGen;

	// ***** Profile Selection Page ******//
	public static String ProfileSelectionPage_Permission_Check_ErrMsg;


	// ***** Feature Selection Page ******//
	public static String FeatureSelectionPage_invalidAvailableDiskSpace;

	// ***** Preference Page ******//
	public static String PreferencePage_PPA_connectionFailedMsg;
	public static String PreferencePage_PPA_ProgressInfo;

	// ***** Download Cache Preference Page ******//
	public static String DownloadCachePreferencePage_PreserveCache_Label;
	public static String DownloadCachePreferencePage_CleanUp_Label;
	public static String DownloadCachePreferencePage_CleanUp_CurrentStatus;
	public static String DownloadCachePreferencePage_CleanUp_CurrentStatus_Unknown;

	// ***** Internet Preference Page ******//
	public static String PreferencePage_Internet_Note;
	public static String PreferencePage_Internet_NoteMsg;
	public static String PreferencePage_Internet_SSLGroup;
	public static String PreferencePage_Internet_SSLLabel;
	public static String PreferencePage_Internet_SessionNote;

	public static String InstalledOfferingPage_validatePkgProgress;
	public static String RollbackWizard_AvailableRollbackPage_NoRollback_Msg;
	public static String RollbackWizard_SummaryPage_FeatureSetWarning;

	public static String EnvironmentPage_language;
	public static String EnvironmentPage_des;
	public static String EnvironmentPage_commonLanguage;
	public static String EnvironmentPage_nonCommonLanguage;
	public static String EnvironmentPage_nonSupportedLangMsg;
	public static String EnvironmentPage_nonSupportedLangsMsg;

	// ***** Available Offering Page ******//
	public static String AvailableOfferingSection_noUpdateMessage;
	public static String AvailableOfferingSection_updateTitle_new;
	// ***** Available Homs Page ******//
	public static String PageInstall_searchForOtherVersion_title;

	public static String PageInstall_searchForOtherVersion_1;

	public static String PageInstall_searchForOtherVersion_M;

	public static String PageInstall_searchForOtherVersion_connectionError;
	public static String AvailableOfferingPage_newerIMMsg2;

	// ***** Available Fix Page ******//
	public static String AvailableFixSection_noFixFoundMsg;

	/**
	 * A one-fix text and a many-fixes text are kept as separate fields rather than one text with a
	 * count.
	 */
	public static String AvailableOfferingSection_oneFixFound;
	public static String AvailableOfferingSection_fixesFound;
	public static String PageInstall_searchForFix_connectionError;
	public static String NoOfferingAvailablePage_label1;
	public static String AvailableUpdateSection_onlyFixesVersion;
	public static String PageUpdateFix_FixNode;

	// ***** Reboot Completion Page ******//
	public static String RebootCompletionPage_rebootInstallLabel;
	public static String RebootCompletionPage_rebootModifyLabel;
	public static String RebootCompletionPage_rebootRollbackLabel;
	public static String RebootCompletionPage_rebootUpdateLabel;
	public static String RebootCompletionPage_rebootUninstallLabel;

	public static String InstalledOfferingsDlg_title;

	public static String DetailsPage_title;

	public static String ProgressDialog_Checking_Repositories;
	public static String ProgressDialog_Checking_Agent_Update;
	public static String ProgressDialog_Checking_Agent_Applicability;
	public static String ProgressDialog_Updating_Agent;

	public static String WorkbenchRestartDlg_Title;
	public static String WorkbenchRestartDlg_Msg;

	public static String General_Summary_PackageGroupName;

	public static String UpdateValidationErrorDlg_title;
	public static String UpdateValidationErrorDlg_msg;

	public static String UpdateValidationWarningDlg_title;
	public static String UpdateValidationWarningDlg_msg;

	public static String InstallHistoryView_title;

	public static String InstallationHistoryView_offeringCol;

	public static String InstallHistory_ActivityStatus_Incomplete;
	public static String InstallHistory_ActivityStatus_Success;
	public static String InstallHistory_ActivityStatus_Failed;

	public static String InstallHistory_ActivityType_Install;
	public static String InstallHistory_ActivityType_Uninstall;
	public static String InstallHistory_ActivityType_Rollback;
	public static String InstallHistory_ActivityType_Update;

	public static String InstallationHistoryView_statusCol;
	public static String InstallationHistoryView_activityCol;
	public static String InstallationHistoryView_dateCol;

	public static String InstallationHistoryPkg;

	public static String AgentLogView_des_currentSession;
	public static String AgentLogView_des_logFile;
	public static String AgentLogView_severityCol;
	public static String AgentLogView_desCol;
	public static String AgentLogView_messageIDCol;
	/**
	 * Severity labels: two plain ones here and three scoped to the log view just below.
	 */
	public static String Severity_Error;
	public static String Severity_Warning;
	public static String AgentLogView_Severity_Debug;
	public static String AgentLogView_Severity_Information;
	public static String AgentLogView_Severity_Note;
	public static String LogViewDetails_noStackTrace;

	public static String LogFilterDialog_severityLabel;

	public static String NoValidRecommendedUpdates;

	public static String NoArtifactsForBitMode;

    public static String SingleConfigurationPage_allPackages;
	
	public static String CustomPanelException;
	/**
	 * Exception texts come in groups of four sharing a prefix: the message itself plus $uid,
	 * $explanation and $useraction fields. $ is a legal Java identifier character, so these names
	 * stay exactly as written.
	 */
	public static String CustomPanelException$uid;
	public static String CustomPanelException$explanation;
	public static String CustomPanelException$useraction;
	
	public static String CommonCustomPanelException;
	public static String CommonCustomPanelException$uid;
	public static String CommonCustomPanelException$explanation;
	public static String CommonCustomPanelException$useraction;
	
	public static String TemplateCustomPanelException;
	public static String TemplateCustomPanelException$uid;
	public static String TemplateCustomPanelException$explanation;
	public static String TemplateCustomPanelException$useraction;
	
	/**
	 * PrerequisiteCheckerUtils uses five of these six. ProgressCheckPrereq and
	 * ProgressCheckFeatureGroup are its task names, and the three Canceled texts are the messages
	 * of its CANCEL statuses.
	 */
	public static String		ConditionalInstallPage_ProgressCheckFeatureCanceled;
	public static String ConditionalInstallPage_ProgressCheckFeatureGroup;
	public static String ConditionalInstallPage_ProgressCheckGroupCanceled;
	public static String ConditionalInstallPage_ProgressCheckPrereq;
	public static String		ConditionalInstallPage_ProgressCheckPrereqCanceled;
	public static String		ConditionalInstallPage_validationSuccess;

	public static String UpdateAgent_Problems_Title;
	
	public static String DataLocationDialog_ShellTitle;
	public static String DataLocationDialog_Title;
	public static String DataLocationDialog_Message;
	public static String DataLocationDialog_Label;
	
	public static String DataLocationDialog_dataLocationEmpty;
	public static String DataLocationDialog_dataLocationIsNotDirectory;
	public static String DataLocationDialog_dataLocationIsNotAbsolute;
	public static String DataLocationDialog_dataLocationIsNotAccessible;
	public static String DataLocationDialog_dataLocationSubdirNotAccessible;
	public static String DataLocationDialog_dataLocationSubfileNotAccessible;
	public static String DataLocationDialog_dataLocationIsNotCreatable;
	public static String DataLocationDialog_dataLocationHasUnsupportedChar;



	static {
		// Runs once, on first access to any field of this class, passing the bundle name and the
		// class object.
		Statuses.ST.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Private, so the class only serves as a holder of static fields.
	 */
	private Messages() {
	}
}
