/*
 * Localized message strings, loaded through the Eclipse NLS mechanism. When the class is first
 * initialised, the static block reads the resource bundle named by BUNDLE_NAME and assigns each
 * public static String field the value stored under the key of the same name. Callers read the
 * fields directly; placeholder values are filled by a separate bind call, as RepositoryManager
 * does.
 */
package com.ibm.cic.dev.core;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; moving or renaming that file means changing this string,
	 * because every field below is filled only from a key in it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.core.messages"; //$NON-NLS-1$
	
	/**
	 * Field names use the Owner_key form and are the property keys themselves, so renaming a field
	 * requires renaming its key in the bundle as well.
	 */
	public static String AdapterMapping_errInvalidAdpater;
	public static String AsynchFileReader_parsing;
	public static String AsynchFileReader_readingMetadataTaskName;
	public static String AsynchFileReader_readMsg;
	public static String AuthorProject_cleanTaskName;
	public static String AuthorProject_errBadArtifact;
	public static String AuthorProject_readContentTask;
	public static String AuthorProject_readOutputTask;
	public static String AuthorProject_readTask;
	public static String AuthorProject_UnableToParseArtifact;
	public static String CICDevCore_badImTargetProp;
	public static String CICDevCore_cacheTask;
	public static String CICDevCore_errTemplateLoad;
	public static String CICModelManager_buildTaskLabel;
	public static String CICModelManager_initJobName;
	public static String CoreDefinition_errInvalidVersion;
	public static String InstallSize_errNoInstallSize;
	public static String ModelUtility_undefinedIdLabel;
	public static String PerformValueRestriction_phasesvValueError;
	public static String PropertyInfo_internalName;
	public static String RepositoryManager_errUnableToOpen;
	public static String SchemaProvidingExtension_errUnableToReadSchema;
	public static String SupplierResolver_err_key;
	public static String SupplierResolver_err_prop_read;
	public static String SupplierResolver_err_read;
	public static String SupplierResolver_taskResolve;
	public static String IPropertyInfo_invalidValue_Static;
	public static String IPropertyInfo_invalidValue_StaticAndRegex;
	public static String IPropertyInfo_invalidValue_Regex;
	public static String IPropertyInfo_invalidValue_Required;
	public static String IPropertyInfo_Deprecated;
	public static String IPropertyInfo_detailedSupportMessage_NoMax;
	public static String IPropertyInfo_detailedSupportedMessage_MinAndMax;
	public static String IPropertyInfo_supportedMessage_MinAndMax;
	public static String IPropertyInfo_supportedMessage_NoMax;
	public static String IPropertyValue_valueDoesNotMatchRegex;

	/**
	 * This second group follows the same rule: each field name must appear as a key in the bundle
	 * to receive its text.
	 */
	public static String ModelUtility_Search_For_Offerings_In_Repository_projects;
	public static String ModelUtility_Search_For_Offerings_In_Workspace_Projects;
	public static String ModelUtility_Search_For_Offerings_In_Authoring_projects;
	public static String ValidationUtil_malformedURL;
	public static String ValidationUtil_missingHost;
	public static String ValidationUtil_notHTTPorHTTPS;
	public static String ValidationUtil_notHTTPorHTTPSorFTP;
	public static String VersionedOfferingProperties_invalidSeverity;
	public static String OfferingModel_offeringChildException;
	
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
