/*
 * Holds the localized message texts for the Eclipse reader code as public static String fields.
 * Eclipse's NLS base class fills these fields when the class loads, taking the text from a
 * properties bundle whose keys match the field names. Other code reads a field directly, or passes
 * it to NLS.bind when the text has placeholders. Nothing in the class changes after loading, so
 * each field holds one fixed string for the life of the class.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS lets the static initializer below assign every public static String field by
 * reflection, so the fields need no initial values here.
 */
public class Messages extends NLS {

	/**
	 * Names a resource bundle base: NLS looks for messages.properties in this package on the class
	 * loader, plus locale-specific variants of that file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.author.eclipse.reader.internal.messages";//$NON-NLS-1$

	/**
	 * Each field name must equal a key in the properties bundle. If a field is renamed without
	 * renaming its key, NLS stores a missing-message text in the field rather than the intended
	 * message.
	 */
	public static String EclipseReader_ProblemGettingIncludedFeatures;
    public static String EclipseReader_MultipleSUs;
    public static String EclipseReader_IUsInMultipleSUs;
    public static String EclipseReader_SUNotFound;
    public static String EclipseReader_AsmNotFound;
    public static String EclipseReader_AssemblyNotFound;
    public static String EclipseReader_SUAssociatedWithIUNotFound;
    public static String EclipseReader_ReferencedIUNotFound;
    public static String EclipseReader_PatchPluginVersionError;
    public static String EclipseReader_CouldNotResolveIUInPatchSU; 
    public static String EclipseReader_CouldNotResolveAndMergePatchSU;
    public static String EclipseReader_CouldNotAssociateNLSFeatureWithHostFeature;
    public static String EclipseReader_ValidationSUs;
    public static String EclipseReader_ValidationAssemblies;
    public static String EclipseReader_ValidationOfferings; 
	/**
	 * Fields are grouped by a prefix naming the part of the reader that reports the message; the
	 * prefix is only part of the key and has no effect at runtime.
	 */
	public static String EclipseUpdateSiteReader_FeatureFailed;
	public static String EclipseUpdateSiteReader_SiteError;
	public static String PopulateByteServerApplication_NullLocationSpecified;
	public static String PopulateByteServerApplication_CanCreateTempFile;
	public static String PopulateByteServerApplication_ArtifactsZipError;
	public static String EclipseInstallReader_DuplicatePlugins;
	public static String EclipseInstallReader_FeatureJarNotProcessed;
	public static String EclipseInstallReader_CannotProcessFeature;
	public static String EclipseInstallReader_NoPlatformLaunchersFound;
	public static String EclipseInstallReader_RCPSUNotFound;
	public static String EclipseInstallReader_CopyPlatformLaunchersFailed;
	public static String EclipseInstallReader_CopyStartupJarFailed;
	public static String EclipseInstallReader_FeatureHasInstallHandler;
	public static String RCPApplicationReader_LaunchersNotFound;
	public static String RCPApplicationReader_FailedToReadEclipseProperties;



	/**
	 * Blank lines between groups do not matter. Only the field names and their public static
	 * String form decide which keys are loaded.
	 */
	public static String ContentVersionedIdentifier_ErrorResolvingReferences;
	
	public static String ContentSelector_MultipleIU;
	
	public static String ShareableEntity_SUExistsAtHigherVersionInHistRepository;
	public static String ShareableUnit_SUContainsDuplicateIUs;
	public static String ShareableUnit_IUExistsAtHigherVersionInHistRepository;

	
	public static String EclipseInstallableUnit_InconsitentExplosion1WithHistory;
	public static String EclipseInstallableUnit_InconsitentExplosion2WithHistory;
	public static String EclipseInstallableUnit_DifferentContentsWithHistory;
	
	public static String ReqdShareableEntity_CannotFindSUAssociatedWithIU;

	
	public static String RequiredShareableEntity_CannotMergeTolerances;
	public static String RequiredShareableEntity_NoToleranceSpecified;
	
	public static String RepositoryUtil_NoLocationSpecified;
	public static String RepositoryUtil_FailToFindExistingRepository;
	
    /**
     * These fields hold the error texts for reading model input such as sites, plugins, features
     * and products from files.
     */
    public static String EclipseModel_IllegalLocationValue;
    public static String EclipseModel_CannotProcessAsEclipseSite;
    public static String EclipseModel_CouldNotFindUpdateSite;
    public static String EclipseModel_CouldNotFindEclipseInstallation;
    public static String BaseModel_ParserException;
    public static String BaseModel_IllegalFileArgument;
    public static String PluginModel_CannotProcessAsPlugin;
    public static String PluginModel_IllegalVersion;
    public static String PluginModel_CannotUnzipJar;
    public static String PluginModel_CannotOpenFile;
    public static String PluginModel_FileDoesNotExist;
    public static String PluginModel_InvalidBundleManifest;
    public static String PluginModel_ParserException;
    public static String PluginModel_UnsupportedPlatformsInPlatformFilter;
    public static String FeatureModel_IllegalFileArgument;
    public static String FeatureModel_CannotProcessAsFeature;
    public static String ProductModel_IllegalFileArgument;
    public static String ProductModel_CannotOpenFile;
    public static String ProductModel_ParserException;
    public static String InputModel_CannotProcessFile;

    /**
     * These fields hold the texts for command-line argument handling and generator setup checks.
     */
    public static String Eclipse2CICApplication_CommandLineArguments;
    public static String Eclipse2CICApplication_IgnoringArgument;
    public static String Eclipse2CICApplication_ProcessingCommandError;
    public static String Eclipse2CICApplication_RequiredArgumentsNotSpecified;
    public static String Eclipse2CICApplication_ErrorProcessingEclipseInstall;
    public static String Eclipse2CICApplication_ErrorCreatingFolder;
    public static String Eclipse2CICApplication_RepositoryNotRequired;
    public static String GeneratorInfo_InvalidParameterType;
    public static String GeneratorInfo_NoInputLocationSpecified;
    public static String GeneratorInfo_NoDestinationLocationSpecifed;
    public static String EclipseInstallGeneratorInfo_LocationDoesNotExist;
    public static String EclipseInstallGeneratorInfo_LocationNotDir;
    public static String EclipseInstallGeneratorInfo_LocationCannotBeRead;
    public static String EclipseUpdateGeneratorInfo_CannotProcessAsUpdateSite;
    public static String RCPGeneratorInfo_NoAppNameFound;
    public static String FileUtil_ZipError;
    public static String FileUtil_GetTempDirError;
    public static String FileUtil_MkdirsError;
	
	
	/**
	 * The private constructor stops anyone from creating an instance, because all access goes
	 * through the static fields.
	 */
	private Messages() {		
	}
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
