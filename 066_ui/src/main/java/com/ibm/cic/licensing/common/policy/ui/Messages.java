/*
 * Holds the localized UI strings of the policy dialogs as public static fields. When the class is
 * first loaded, the static block has NLS read the properties bundle named by BUNDLE_NAME and give
 * each field the value of the key with the same name. Callers read the fields directly, as the
 * component dialog does for its field labels.
 */
package com.ibm.cic.licensing.common.policy.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; a key in it must match a field name below exactly for
	 * that field to be filled.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.licensing.common.policy.ui.Messages"; //$NON-NLS-1$
	/**
	 * Button captions; the matching tooltips are grouped at the end of the list.
	 */
	public static String addButtonText;
	public static String removeButtonText;
	public static String editButtonText;
	public static String upButtonText;
	public static String downButtonText;
	public static String flexReadonlyCheckButtonText;
	public static String flexEnabledCheckButtonText;
	public static String flexDisableButtonText;
	public static String flexServersLabelText;
	public static String flexServerNameColumnTitleText;
	public static String flexServerPortColumnTitleText;
	public static String flexServerNameLabelText;
	public static String flexServerTestConnection;
	public static String flexServerPortLabelText;
	public static String newFlexServer;
	public static String editFlexServer;
	public static String offeringsReadonlyCheckButtonText;
	public static String offeringsLabelText;
	public static String offeringIdColumnTitleText;
	public static String offeringVersionColumnTitleText;
	public static String offeringIdLabelText;
	public static String nameLabelText;
	public static String internalVersion;
	public static String offeringVersionLabelText;
	public static String newOffering;
	public static String editOffering;
	public static String componentsReadonlyCheckButtonText;
	public static String componentsLabelText;
	public static String componentIdColumnTitleText;
	public static String componentVersionColumnTitleText;
	public static String componentIdLabelText;
	public static String componentVersionLabelText;
	public static String newComponent;
	public static String editComponent;
	public static String flexServerTypeColumn;
	public static String flexSingleServer;
	public static String flexRedundantServer;
	/**
	 * Titles and messages shown when a server name or port number entry is rejected.
	 */
	public static String serverNameErrorDlgTitle;
	public static String serverNameEmptyErrorDlgMsg;
	public static String serverNameFormatErrorDlgMsg;
	public static String portNumberErrorDlgTitle;
	public static String portNumberFormatErrorDlgMsg;
	/**
	 * Texts of the license server dialog: the two mode radio buttons, the row labels for three
	 * servers and their ports, and the explanation shown above those rows.
	 */
	public static String flexServerDlg_singleServerBtn;
	public static String flexServerDlg_redundantServerBtn;
	public static String flexServerDlg_primaryServer;
	public static String flexServerDlg_secondaryServer;
	public static String flexServerDlg_tertiaryServer;
	public static String flexServerDlg_explainText;
	public static String flexServerDlg_secondaryServerPort;
	public static String flexServerDlg_tertiaryServerPort;
	public static String addButtonTooltip;
	public static String removeButtonTooltip;
	public static String editButtonTooltip;
	public static String upButtonTooltip;
	public static String downButtonTooltip;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
