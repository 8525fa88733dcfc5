/*
 * Holds the localized strings for the extension wizard as public static fields, which Eclipse NLS
 * fills from a properties bundle when the class is first loaded. Each field receives the bundle
 * value whose key equals the field name, and pages read the fields directly, as in
 * Messages.RepoPage_title. The static initializer runs before any field can be read, and the
 * private constructor keeps the class from being instantiated.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle; NLS resolves it to messages.properties in this package, along with
	 * any locale-specific variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.author.ros.extension.internal.wizard.messages"; //$NON-NLS-1$

	/**
	 * Field names are the bundle keys, so renaming a field without also renaming its key in the
	 * properties file leaves that message unresolved.
	 */
	public static String BaseOfferingPage_colIntVer;
	public static String BaseOfferingPage_colName;
	public static String BaseOfferingPage_colVer;
	public static String BaseOfferingPage_desc;
	public static String BaseOfferingPage_errInvalidOff;
	public static String BaseOfferingPage_errNoIC;
	public static String BaseOfferingPage_errNoOfferings;
	public static String BaseOfferingPage_errNoProfileShare;
	public static String BaseOfferingPage_exInValidate;
	public static String BaseOfferingPage_title;
	public static String BaseOfferingPage_undefined;
	public static String BaseOfferingPage_unknown;
	public static String BaseOfferingPage_ValidateOffering;

	public static String BuildStep_stepLabel;
	public static String CleanupStep_task;
	public static String CreateExtensionJob_desc;
	public static String CreateExtensionJob_name;
	public static String CreateExtensionJob_resultCancel;
	public static String CreateExtensionJob_resultFail;

	public static String CreateExtensionJob_resultSuccess;
	public static String CreateMetadataStep_errFail;
	public static String CreateMetadataStep_stepLabel;
	public static String CreateMetadataStep_task;
	public static String CreateSourceFileStep_errAssembly;
	public static String CreateSourceFileStep_errOffering;
	public static String CreateSourceFileStep_task;
	public static String ExtensionCompletePage_ExtensionName;
	public static String ExtensionCompletePage_extensionofferingversion;

	public static String ExtensionCompletePage_failedMessage;

	public static String ExtensionCompletePage_locationLabel;
	public static String ExtensionCompletePage_OfferingId;
	public static String ExtensionWizard_wizTitle;

	public static String FeatureAnalysis_defGroup;
	public static String FeatureAnalysis_task;

	public static String FeatureAnalysis_task2;
	public static String FeatureOfferingInfoPage_btnClear;
	public static String FeatureOfferingInfoPage_desc;
	public static String FeatureOfferingInfoPage_errBadVersion;

	public static String FeatureOfferingInfoPage_errNoDesc;
	public static String FeatureOfferingInfoPage_errNoId;
	public static String FeatureOfferingInfoPage_errNoName;
	public static String FeatureOfferingInfoPage_errNoVendor;
	public static String FeatureOfferingInfoPage_errSpacesInId;
	public static String FeatureOfferingInfoPage_lblODesc;
	public static String FeatureOfferingInfoPage_lblOId;
	public static String FeatureOfferingInfoPage_lblOName;

	public static String FeatureOfferingInfoPage_lblOVender;
	public static String FeatureOfferingInfoPage_lblOVersion;

	public static String FeatureOfferingInfoPage_title;
	public static String ImportOfferingStep_errOpen;

	public static String ImportOfferingStep_stepLabel;

	public static String InfoPage_info;

	public static String InfoPage_des;
	public static String InfoPage_title;
	/**
	 * Shared by LocalRepoPage and RemoteRepoPage as their page description.
	 */
	public static String RepoPage_desc;

	/**
	 * Strings for LocalRepoPage: the browse dialog title, the path group label, the progress task
	 * name, and the messages for a missing, unreadable, unopenable, cancelled or offering-less
	 * repository.
	 */
	public static String LocalRepoPage_dlgTitle;
	public static String LocalRepoPage_errNonExistant;
	public static String LocalRepoPage_errNoOfferings;
	public static String LocalRepoPage_errNoOpen;
	public static String LocalRepoPage_errNoRead;
	public static String LocalRepoPage_lblPath;
	public static String LocalRepoPage_OpenRepCanceled;
	public static String LocalRepoPage_progressTaskName;
	/**
	 * Browse button text shared by LocalRepoPage and OutputPage.
	 */
	public static String browseButtonLabel;
	/**
	 * OutputPage title, description and group label, plus its errors for an empty path, a
	 * non-directory and an unwritable location.
	 */
	public static String OutputPage_desc;
	public static String OutputPage_errNoPath;

	public static String OutputPage_errNotADir;
	public static String OutputPage_errNoWrite;

	public static String OutputPage_lblFolder;
	public static String OutputPage_title;
	/**
	 * Error message RemoteRepoPage uses when no repository could be obtained or when the
	 * connection runnable threw.
	 */
	public static String RemoteRepoPage_errNoConnect;
	/**
	 * Used by both repository pages as page name and as title.
	 */
	public static String RepoPage_title;
	public static String RepoTypePage_desc;
	public static String RepoTypePage_lblLocal;
	public static String RepoTypePage_lblRemote;
	public static String RepoTypePage_localDesc;
	public static String RepoTypePage_remoteDesc;

	/**
	 * Progress task name for RemoteRepoPage's connection operation.
	 */
	public static String RemoteRepoConnectOp_name;

	public static String RemoteRepoPage_groupLabel;

	/**
	 * Message of the OK status after a successful connection, shown in the test-connection dialog.
	 */
	public static String RemoteRepoPage_repConnected;

	/**
	 * Message of the CANCEL status when the connection monitor was cancelled or the runnable was
	 * interrupted.
	 */
	public static String RemoteRepoPage_RepConnectionCanceled;

	public static String RemoteRepoPage_testConnection;

	/**
	 * Title of both the information dialog and the error dialog opened by the test-connection
	 * button.
	 */
	public static String RemoteRepoPage_TestConnectionDlgTitle;

	public static String UpdateSitePage_button_connect;

	public static String UpdateSitePage_ConnectUpdateSiteTskName;

	public static String UpdateSitePage_err_connect;

	public static String UpdateSitePage_label_http;

	public static String UpdateSitePage_title;

	public static String UpdateSitePage_desc;
	public static String UpdateSitePage_readError;
	public static String UpdateSitePage_label_local;
	public static String UpdateSitePage_statusEnter;
	public static String UpdateSitePage_err_no_site;
	public static String UpdateSitePage_errNoFeatures;
	public static String UpdateSitePage_label_select_site;
	public static String UpdateSitePage_errInvalidSite;
	public static String ExtensionWizard_FinishLabel;
	public static String ExtensionWizard_operationName;
	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
