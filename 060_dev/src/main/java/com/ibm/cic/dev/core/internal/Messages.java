/*
 * Holds the dev core's translatable message texts as public static String fields, which Eclipse's
 * NLS class fills in once, when this class is first initialized. The static block passes
 * BUNDLE_NAME and this class to NLS.initializeMessages. That call loads the matching properties
 * file, plus its locale-specific variants, and gives each field the value whose key equals the
 * field's name. Callers read the fields directly. Texts whose notes list numbered arguments hold
 * {0}, {1}-style placeholders, which are filled when the text is formatted, for example with
 * NLS.bind. The class is never instantiated, and its only state is the set of static fields,
 * shared by every caller once loading is done.
 */
package com.ibm.cic.dev.core.internal;

import org.eclipse.osgi.util.NLS;

/**
 * messages for the dev core
 */
public class Messages extends NLS {
	/**
	 * NLS resolves this dotted base name through this class's class loader to messages.properties
	 * in the same package folder, so the file must ship alongside this class. NLS also looks for
	 * locale variants such as messages_fr.properties for the default locale. Changing this string,
	 * or moving the file without changing it, leaves every field below without its loaded text.
	 * The NON-NLS marker tells Eclipse's externalization tooling that this literal is a resource
	 * name and not user-facing text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.core.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field's name is its key in the properties file, matched exactly and case-sensitively.
	 * If the file has no entry for a field, NLS gives the field its own missing-message text
	 * instead of leaving it null. A renamed field whose key was not renamed therefore shows that
	 * text to users and does not throw.
	 */
	public static String AbstractClosure_errDuplicate;

	/**
	 * NLS only fills fields that are public, static and not final. A field declared private, or
	 * made final, is skipped and keeps its default value, so new messages must keep this exact
	 * modifier pattern.
	 */
	public static String AbstractClosure_status;

	/**
	 * Any first read of a field here triggers class initialization, which runs the static block
	 * before the value is returned, so no caller can see these fields unloaded. The JVM runs class
	 * initialization once and publishes its results to every thread, so callers need no locking to
	 * read the texts.
	 */
	public static String AdapterContainerRule_noAdapterId;
	public static String AdapterContainerRule_noAdapterRegistered;
	public static String AdapterSpecificDataRule_err_no_adapter_id;
	public static String AdapterSpecificDataRule_unexpectedAttr;
	/**
	 * Java allows only one field of each name, so each key feeds exactly one field. If the
	 * properties file lists the same key twice, Properties.load keeps the later line's value, and
	 * that value is the one this field receives.
	 */
	public static String AdapterSpecificDataRule_invalidAttrValueInInstallContextSU;

	/**
	 * 0-offering ID
	 */
	public static String ArtifactFetch_downloadDone;
	/**
	 * 0-artifact
	 * 
	 * 1-code
	 */
	public static String ArtifactFetch_errNoCode;
	/**
	 * 0-artifact
	 * 
	 * 1-code
	 */
	public static String ArtifactFetch_errWithCode;

	/**
	 * The numbered notes on many fields give the zero-based argument order for the text's
	 * placeholders. For ArtifactFetch_errWithCode the notes say 0-artifact and 1-code, so
	 * NLS.bind(Messages.ArtifactFetch_errWithCode, artifact, code) puts the artifact into {0} and
	 * the code into {1}. Swapping the arguments at the call site swaps them in the shown message.
	 */
	public static String ArtifactFetch_taskDownloadArtifacts;

	/**
	 * 0-key
	 */
	public static String ArtifactHandler_errKey;
	/**
	 * Fields with no argument notes, like these, may still hold placeholders. Only the properties
	 * file shows the actual pattern, so read the entry before deciding whether to pass a field
	 * through NLS.bind and with how many arguments.
	 */
	public static String ArtifactHandler_UnresolvedIncludePatterns;
	public static String ArtifactHandler_DuplicateEntries;
	public static String ArtifactHandler_errMalformedKey;

	public static String ArtifactHandler_errMalformedKeyVersion;
	public static String ArtifactHandler_errAmbigousArtifact;
	public static String ArtifactHandler_errMismatchedType;
	public static String ArtifactHandler_errMissingArtifact;
	public static String ArtifactHandler_errMissingArtifactWithType;

	public static String ArtifactHandler_errDirDoesNotExist;
	/**
	 * 0-id
	 * 
	 * 1-ext
	 */
	public static String ArtifactHandler_errExtWithNonFile;

	/**
	 * 0-artifact
	 */
	public static String ArtifactReference_updateDlSize;

	/**
	 * Worked example of filling a two-argument text: with a hypothetical pattern "Copy {0} failed:
	 * {1}", NLS.bind(pattern, "a.jar", "io") returns "Copy a.jar failed: io". The pattern itself
	 * is only ever read from these fields, so a caller never builds it by hand.
	 */
	public static String ArtifactRule_deprecatedKeyMsg;
	public static String ArtifactRule_errExtWithNonFile;
	public static String ArtifactRule_errIdAndKey;
	public static String ArtifactRule_errNoKeyOrId;
	public static String ArtifactRule_errNoTolerance;
	public static String ArtifactRule_errToleranceAndKey;
	public static String ArtifactRule_noId;

	public static String ArtifactRule_warnKeyDeprecated;
	public static String ArtifactRule_GeneratedArtifact_RequiredAttribute;
	public static String ArtifactRule_GeneratedArtifact_IgnoredAttribute;

	public static String AssemblyClosure_computine;

	public static String AssemblyClosure_errBadSuFragSelector;
	public static String AssemblyClosure_errMissingSuFragment;
	public static String AssemblyClosure_errNoTolerance;
	public static String AssemblyClosure_missingExpressing;
	public static String AssemblyClosure_missingSE;

	/**
	 * Fields are grouped by the prefix before the underscore, but NLS matches by name only.
	 * Reordering, regrouping or sorting the declarations changes nothing at runtime, apart from
	 * the ordering rule around the static block near the end of the class.
	 */
	public static String AssemblyClosure_versionMismatch;
	public static String AssemblyFile_err_multiple_root;
	public static String AssemblyFile_err_not_assembly;
	public static String AssemblyGenerator_err_no_id;
	public static String AssemblyGenerator_err_no_version;

	/**
	 * These trailing block comments carry the same argument notes as the Javadoc-style ones
	 * elsewhere, just placed after the declaration. Here {0} receives the name and {1} the
	 * language.
	 */
	public static String AuthorNLPropertySet_err_missing_prop; /* 0-name 1-Language */

	public static String AuthorNLPropertySet_err_update_failed; /* 0-name */

	public static String AuthorNLPropertySet_errPropDeleteFromSet; /* 0-name 1-List--Names */

	/**
	 * This note runs over several comment lines but still belongs to this one field. Its two
	 * entries give the primary name as {0} and the primary language as {1}.
	 */
	public static String AuthorNLPropertySet_UI_label; /*
														 * 0-primary name 1-primary lang
														 */
	public static String AuthorOutputContainer_label_output_folder;
	/**
	 * Keys need not match any real class name. The binding is only between this field and its
	 * properties key, so the prefix works as a reading aid and never as a lookup path.
	 */
	public static String AuthorPlugin_err_writing_manifest;
	public static String AuthorPlugin_err_writing_plugin_props;

	public static String AuthorProperty_err_delete_failed; /* 0-name */

	/**
	 * 0-root
	 */
	public static String AuthorRepositorySearch_errBadType;
	/**
	 * When a field is added or renamed, the base properties file needs the matching key in the
	 * same change. Locale files may lag behind, because a key absent from a variant falls back to
	 * the base file's value.
	 */
	public static String AuthorRepositorySearch_errFetchFailed;

	/**
	 * 0-id
	 * 
	 * 1-version
	 */
	public static String AuthorRepositorySearch_errNotAJar;

	/**
	 * 0-uri
	 */
	public static String AuthorRepositorySearch_errorFetching;

	public static String AuthorRepositorySearch_errReadingConfig;

	/**
	 * 0-id
	 * 
	 * 1-version
	 */
	public static String AuthorRepositorySearch_findingContent;
	public static String AuthorRepositorySearch_indexing;
	/**
	 * 0 - total
	 */
	public static String AuthorRepositorySearch_statIndexP2;
	public static String AuthorRepositorySearch_statReadP2;

	/**
	 * 0-parent
	 */
	public static String AuthorRepositorySearch_statusGetContent;

	/**
	 * The notes fix the order of arguments at the call site, not the order of placeholders in the
	 * text. A translation may write "{1} {0}" for this label, yet the caller still passes the
	 * search name first and the search version second, and each lands in the right place.
	 */
	public static String AuthorReqShareEntity_default_ui_label; /*
																 * 0-search name 1-search version
																 */

	public static String AuthorRequiredSelector_default_ui_label; /*
																 * 0-search name 1-search version
																 * 2-search id
																 */
	public static String AuthorSU_err_duplicate_iu;

	/**
	 * Label texts such as these can be read and shown directly. A text containing no braces needs
	 * no formatting call, because NLS.bind would only add work without changing the visible words.
	 */
	public static String BaseLogicalRepository_assemblies_label;
	public static String BaseLogicalRepository_fix_label;
	public static String BaseLogicalRepository_offering_label;
	public static String BaseLogicalRepository_su_label;
	public static String BuildJob_label;
	public static String BuiltInSelectorCheckVisitor_badVal;
	public static String BuiltInSelectorCheckVisitor_errUnknownValue;
	public static String BuiltInSelectorCheckVisitor_errNoValue;
	public static String BuiltInSelectorCheckVisitor_noVal;

	/**
	 * Capitalization inside a name is part of its key. CcbConfigsType_emptyException and
	 * CCBModelBuilder_errNoTargetSelector look up different-cased prefixes, and a key written in
	 * the file with another casing would not match either field.
	 */
	public static String CcbConfigsType_emptyException;
	public static String CCBModelBuilder_errNoTargetSelector;
	public static String CCBModelBuilder_missingFeature;
	public static String CCBModelBuilder_noPrimary;
	public static String CCBModelBuilder_noSuFragTolerance;
	public static String CCBModelBuilder_noTarget;
	public static String CicBuild_dupId1;
	public static String CicBuild_dupId2;
	public static String CicBuild_dupIdVer1;
	public static String CicBuild_dupIdVer2;
	/**
	 * 0-key
	 * 
	 * 1-error
	 */
	public static String CicBuild_errArtifactCopy;
	/**
	 * 0-id
	 * 
	 * 1-id
	 * 
	 * 2-id
	 */
	public static String CicBuild_errBuildException;
	/**
	 * 0-id
	 * 
	 * 1-version
	 */
	public static String CicBuild_errCantFindExportSE;
	/**
	 * 0-ID
	 */
	public static String CicBuild_errCantFindExportSuFragment;
	/**
	 * NLS.bind has overloads for one and two arguments. Texts with three or more notes, such as
	 * the three-argument CicBuild_errBuildException above, must be formatted with the Object[]
	 * overload, for example NLS.bind(Messages.CicBuild_errBuildException, new Object[] { a, b, c
	 * }), where a fills {0}, b fills {1} and c fills {2}.
	 */
	public static String CicBuild_errCantFindExportsFix;
	public static String CicBuild_errCantFindExportsOffering;
	public static String CicBuild_errInvalidProject;
	public static String CicBuild_errNoGeneratedProjects;
	public static String CicBuild_ERROR;
	/**
	 * 0- supplier
	 */
	public static String CicBuild_errReadingSupplier;
	public static String CicBuild_errResolvingSupplier;
	public static String CicBuild_errResolvingSupplierVar;
	/**
	 * 0-temploc
	 */
	public static String CicBuild_errTempDirNoWrite;
	public static String CicBuild_errUnableToCreateInout;
	public static String CicBuild_errUnableToCreateTemp;
	public static String CicBuild_errValidationFailed;
	/**
	 * 0-repoLocation
	 */
	public static String CicBuild_errWritingOutputSuppliers;
	/**
	 * The loaded values are fixed when the class is initialized. Editing the properties file while
	 * the program runs has no effect on these fields until the class is loaded again by a new
	 * class loader.
	 */
	public static String CicBuild_mainTask;
	public static String CicBuild_msgBuildingContent;
	public static String CicBuild_msgCreatingInput;
	public static String CicBuild_msgFindingExports;

	/**
	 * 0-id
	 * 
	 * 1-version
	 */
	public static String CicBuild_msgIdVer;
	/**
	 * 0-OfferingIDVer
	 */
	public static String CicBuild_msgOpeningRepo;
	public static String CicBuild_msgOverrideSupplier;
	public static String CicBuild_msgReadingRepos;
	public static String CicBuild_msgRunningChecks;
	public static String CicBuild_msgSupplier;
	public static String CicBuild_msgSupplierVarVal;
	public static String CicBuild_msgTempLoc;
	public static String CicBuild_preprocessingMsg;
	public static String CicBuild_taskOpenRepo;
	/**
	 * 0-type
	 */
	public static String CicBuild_unsupportedExportType;
	/**
	 * 0-content id
	 * 
	 * 1-version
	 */
	public static String CicBuildP2Slicer_errMisingDepWithSrcLoc;
	/**
	 * 0-content id
	 * 
	 * 1-version
	 */
	public static String CicBuildP2Slicer_errMissingDepNoSrcLoc;
	public static String CicTask_pdev;
	/**
	 * 0-name
	 */
	public static String CicTask_unknownSymbolicName;
	/**
	 * Lookup starts with the most specific locale variant. A value found in a variant such as
	 * messages_fr.properties takes precedence over the base file for the same key, and keys the
	 * variant lacks still get their base-file text.
	 */
	public static String CICDevCore_err_multiple_adapters;
	public static String CICDevCore_err_schema_read;
	public static String CICDevCore_task_label_cache;
	public static String CICDevCore_err_plugin_schema;

	/**
	 * Messages for the same prefix are spread across the class; more CICIdentityVersionRule_
	 * fields are declared further down. Matching by name makes that split harmless, but a search
	 * for a prefix must cover the whole file.
	 */
	public static String CICIdentityVersionRule_err_incomplete_key;

	/**
	 * 0-key
	 */
	public static String CICIdentityVersionRule_err_malformed_key;
	public static String CICIdentityVersionRule_err_missing_artifact_prefix;
	public static String CompareMetadataOp_msgCompVersions;
	public static String CompareMetadataOp_nothing;
	public static String CompareMetadataOp_OK;
	public static String CompareMetadataOp_statusComparing;
	/**
	 * 0-rule id
	 */
	public static String ComparisonRuleExtension_instantiationError;
	public static String ComparisonRuleExtension_invalidType;
	public static String ComparisonRuleExtension_multipleDefinitions;
	public static String ComparisonRuleExtension_noId;

	public static String ContentNonReleaseVersionCheck_lowerVersion;
	public static String ContentNonReleaseVersionCheck_sameVersionWithDelta;
	/**
	 * Each field is a single String. Per-call details such as paths or codes belong in the
	 * formatting arguments, never concatenated into the pattern, so that translators keep control
	 * of word order.
	 */
	public static String CopyRepositoryOp_errArtCopyFailed;
	public static String CopyRepositoryOp_errArtifactOpen;
	public static String CopyRepositoryOp_errATOC;
	public static String CopyRepositoryOp_errFailed;
	public static String CopyRepositoryOp_errFailedFor;
	public static String CopyRepositoryOp_errFailedToOpen;
	public static String CopyRepositoryOp_errMetadataOpen;
	public static String CopyRepositoryOp_errTOC;
	public static String CopyRepositoryOp_msgCopyArtifacts;
	public static String CopyRepositoryOp_msgCopyingRepo;
	public static String CopyRepositoryOp_msgCopyStart;
	public static String CopyRepositoryOp_msgNoMetadata;
	public static String CopyRepositoryOp_msgOpeningRepo;
	public static String CopyRepositoryOp_msgOpenSources;
	public static String CopyRepositoryOp_msgStartArtCopy;
	public static String CopyRepositoryOp_noArtifact;
	public static String CopyRepositoryOp_taskStart;
	public static String CreateCCBMetadataOp_errComp;
	public static String CreateCCBMetadataOp_errWritingCIC;
	public static String CreateEclipseFixOp_existingFeaturePatchesNotTakenIntoAccount;
	public static String CreateEclipseFixOp_failedToParseAssemblySeeLogForMoreInfo;
	public static String CreateEclipseFixOp_feature;
	public static String CreateLicenseTextPluginContent_err_writing_plugin_xml;
	public static String CreateMetadataCreator_err_general_failure;

	/**
	 * 0-offering
	 */
	public static String DeleteMetadataOperation_contentDeleted;
	public static String DeleteMetadataOperation_failedToRemoveContent;
	public static String DeleteMetadataOperation_metadataEntity;
	/**
	 * 0- uri
	 * 
	 * 1-code
	 */
	public static String DownloadQueue_download_error;
	/**
	 * Reading a field returns the same String object to every caller. Formatting through NLS.bind
	 * builds a new String and leaves the field unchanged, so one caller's arguments never leak
	 * into another caller's message.
	 */
	public static String EclipseBuildContribution_errRepoRef;
	public static String EclipseBuildContribution_errResolveRepo;
	public static String EclipseBuildDocFactory_errReadingBuildFile;
	public static String EclipseLocationPersistence_errInvalidProjectFile;
	public static String EclipseUtils_failed_to_import_project;
	public static String EclipseUtils_null_project;
	public static String EclipseUtils_null_workspace;
	public static String EclipseUtils_project_does_not_exist;
	public static String EnhancedFixOnlyMembersRule_errElementValidOnlyInEnhancedFix;
	public static String ExpansionOperation_errMissingP2Unit;
	public static String ExpansionOperation_expandAssem;
	public static String ExpansionOperation_expandin;
	public static String ExpansionOperation_expandingFix;
	public static String ExpansionOperation_expandOffering;
	public static String ExpansionOperation_expandSU;
	/**
	 * 0 - id
	 */
	public static String ExpansionOperation_expandSuFragment;
	public static String ExpansionOperation_statLabel;
	public static String ExpansionOperation_unknown_type;
	public static String FeatureGroup_errMissingPlugin;
	public static String FeatureGroup_errReadingJar;
	public static String FeatureGroup_errResolvingJarIU;
	public static String FeatureGroup_resolving;
	public static String FeatureGroupRule_attrValReqNVis;
	public static String FeatureGroupRule_errRootFeatGroupKind;

	public static String FeatureJar_errReadingJar;
	/**
	 * 0-searchdir
	 * 
	 */
	public static String FileCollector_readingFiles;

	public static String FileCollector_readingMetadata;
	public static String FileCollector_taskArtScan;
	public static String FileCollector_taskFolderScan;
	public static String FileUtils_cannot_write_to_location;
	public static String FileUtils_cannot_write_to_null;
	/**
	 * 0-origin 1-id 1-version
	 */
	public static String FixClosure_closureProgMsg;
	/**
	 * This key has no prefix and no underscore; its key in the properties file is just this word.
	 * The same holds for the other unprefixed fields further down.
	 */
	public static String Fix;
	/**
	 * 0-iu id 1-iu ver
	 */
	public static String FixClosure_closureStat;
	public static String FixClosure_errMissingMain;
	public static String FixClosure_progFindingAssembly;
	public static String IESBuildExecutor_buildError;
	public static String IESBuildExecutor_buildWarning;
	/**
	 * 0-repo location
	 */
	public static String IESBuildExecutor_errResolve;
	public static String IESBuildExecutor_msgBuilding;
	public static String IESComponentBuild_copyArtifacts;
	public static String IESComponentBuild_copyBundleArtifacts;
	public static String IESComponentBuild_copycomponent;
	public static String IESComponentBuild_copyFeatureArtifacts;
	public static String IESComponentBuild_copyMetaBundle;
	public static String IESComponentBuild_copyMetaFeature;
	public static String IESComponentBuild_errCreateArtifact;
	/**
	 * 0-ID 1-version 2-supplier
	 */
	public static String IESComponentBuild_errCreateMetadata;
	public static String IESComponentBuild_resolving;
	public static String IESComponentBuild_resolvingBundle;
	public static String IESComponentBuild_resolvingFeature;
	public static String IESComponentContentLocator_errArtifactGet;
	/**
	 * 0-id
	 */
	public static String IESContentLocator_errNoFeatureJar;

	/**
	 * 0-uri
	 * 
	 * 1-id
	 * 
	 * 2-version
	 */
	public static String IESContentLocator_errResolveBundle;
	/**
	 * 0 - metadata repo
	 */
	public static String IESContentLocator_errResolveFeature;

	/**
	 * 0- bundle name
	 */
	public static String IESContentLocator_msgBadArtRepo;

	/**
	 * 0 - bundle ID
	 */
	public static String IESContentLocator_msgBadArtRepoBundle;

	/**
	 * 0 - bundle name
	 */
	public static String IESContentLocator_msgBadMetaBundleRepo;
	/**
	 * 0- feature name
	 */
	public static String IESContentLocator_msgBadMetaRepo;
	/**
	 * 0-id
	 * 
	 * 1-require
	 */
	public static String IESSlicer_errMissingBundleIU;
	/**
	 * 0 - feature
	 * 
	 * 1-require id
	 */
	public static String IESSlicer_errMissingRequire;

	/**
	 * 0-require
	 */
	public static String IESSlicer_errMissingRequire2;
	public static String InformationRule_errInfoInfeatureRoot;
	public static String IUOwningClosure_errMixedP2andEclipse;
	public static String IUOwningClosure_errNoSelectionExpr;
	/**
	 * 0 - key
	 */
	public static String IUOwningClosure_iuClosure;

	/**
	 * 0 - key 1 - key version
	 */
	public static String LinkageManager_err_no_artifact;

	/**
	 * 0-ID
	 * 
	 * 1-node name
	 */
	public static String LinkageManager_err_no_ref;

	public static String LinkageManager_errPredefBadValue;
	public static String LinkageManager_errPrefefNoValue;
	public static String LinkageManager_NotApplicable;

	/**
	 * These keys start with a capital Err and carry no class-name prefix. Like every other field,
	 * they must appear in the properties file with exactly this spelling and casing to be loaded.
	 */
	public static String Err_no_offeringBundle_idonly;
	public static String Err_no_offeringBundle_idAndTolerance;

	public static String MakeRepository_copyArtifactSource;
	public static String MakeRepository_errArtifactFailed;
	public static String MakeRepository_taskCopyArts;
	public static String MetaDataFile_MarkerWriter_err;
	public static String MetaDataFile_MarkerWriter_task_name;
	public static String MetadataForP2Op_errConvertingContent;
	public static String MetadataForP2Op_errPersistingAssembly;
	public static String MetadataForP2Op_errPersistingSU;
	public static String MutableMetadataSource_err_file_read;
	public static String MutableMetadataSource_err_internal;
	/**
	 * 0 - full jar name
	 */
	public static String MutableMetadataSource_err_jar_parse;
	public static String NativeArtifactBuilder_err_create_failed;
	/**
	 * 0-full path
	 */
	public static String NativeArtifactBuilder_err_file_not_exist;
	public static String OfferingBundleVisitor_errKeyFailure;
	public static String OfferingBundleVisitor_errMissingPlugin1;
	public static String OfferingBundleVisitor_errMissingPlugin2;
	public static String OfferingBundleVisitor_errXMLError;
	/**
	 * 0-offering
	 */
	public static String OfferingCheck_ruleDeltaWithNoVersionChange;
	public static String OfferingCheck_ruleRelModeVersionMsg;
	/**
	 * An unprefixed key like the earlier one. It is independent of any prefixed field that also
	 * contains the word, because each full name is a separate key.
	 */
	public static String Offering;
	/**
	 * 0-feature
	 */
	public static String OfferingClosure_compoting;
	public static String OfferingClosure_errNoFeatures;
	public static String OfferingClosure_missingMainAssem;
	public static String OfferingClosure_missingRSE;
	public static String OfferingClosure_readingOffering;
	public static String OfferingClosure_requiredSelectorNotSelected;
	public static String OfferingFile_err_top_level_element_mismatch;
	public static String OfferingGenerator_err_no_id;
	public static String OfferingGenerator_err_no_version;
	public static String OfferingImportCreator_err_import_project;
	public static String OfferingImportCreator_err_unable_to_open_repo;
	public static String OfferingImportPersistence_errProjectDef;
	/**
	 * 0-found
	 * 
	 * 1-existing fix location
	 */
	public static String P2BarrierSlicer_errMissingDefIUFragment;
	public static String P2ClosureCheck_errMixedAdapters;
	public static String P2ClosureCheck_errMixedAdapters2;
	public static String P2ClosureCheck_mixedAdapter1;
	public static String P2ClosureCheck_mixedAdapter2;
	public static String P2ClosureCheck_taskValidate;

	/**
	 * 0-inputHint
	 * 
	 * 1-offeringId
	 */
	public static String P2ToCicArtifactResolver_errMissingP2Artifact;
	/**
	 * 0-id
	 * 
	 */
	public static String P2ToCicArtifactResolver_errNoKey;
	public static String P2ToCicArtifactResolver_findTaskLabel;
	public static String P2ToCicArtifactResolver_taskLabel;

	public static String PreProcessedParseWorkItem_err_parse;
	/**
	 * 0-adapter id
	 */
	public static String PreProcessedParseWorkItem_errMetadata;
	public static String QuickCheck_err_NoMainAssem;
	public static String QuickCheck_errNoRoot;
	public static String QuickCheck_errNoSelectionId;
	public static String QuickCheck_errSelectionIdBad;
	public static String RawExpressionEvaluator_andMalformed;

	/**
	 * 0 - version
	 */
	public static String RawExpressionEvaluator_noBundleId;
	public static String RawExpressionEvaluator_noExpression;
	public static String RawExpressionEvaluator_noId;
	public static String RawExpressionEvaluator_orMalformed;
	public static String RawExpressionEvaluator_undefinedSelector;
	public static String RawExpressionEvaluator_unexpectedElement;
	public static String RawExpressionEvaluator_xorMalFormed;
	public static String RepoArtifactContainer_artifacts_label;
	public static String RepoArtifactContainer_features_label;
	public static String RepoArtifactContainer_natives_label;
	public static String RepoArtifactContainer_plugins_label;
	public static String RepoContentMatcher_noOfferingMatch;
	/**
	 * 0-id
	 */
	public static String RepoContentMatcher_noSEMatch;
	/**
	 * 0-porvider
	 * 
	 */
	public static String RepoContentMatcher_SEAdded;

	/**
	 * 0-porvider
	 * 
	 */
	public static String RepoContentMatcher_SERemoved;

	public static String RepoFixContainer_label;
	public static String RepoOfferingContainer_label;
	public static String RepoSEContainer_label;
	public static String RepositoryBuilder_building_label;
	/**
	 * 0 - status
	 */
	public static String RepositoryBuilder_taskClean;
	public static String RepositoryFetch_download_complete;
	/**
	 * 0-uri
	 * 
	 * 1-exception
	 */
	public static String RepositoryFetch_err_cant_read_toc;
	public static String RepositoryFetch_errBadUrl;
	/**
	 * 0- path
	 * 
	 * 1 -exception
	 */
	public static String RepositoryFetch_errPersistFile;
	public static String RepositoryFetch_errPersistRepoConf;
	/**
	 * 0-repo
	 */
	public static String RepositoryFetch_no_config;
	public static String RepositoryFetch_invalidLayout;
	/**
	 * 0-repo-location
	 * 
	 * 1-target-file
	 */
	public static String RepositoryFetch_missing_file;
	/**
	 * 0-repol location
	 * 
	 * 1-file
	 * 
	 * 2-httpcode
	 */
	public static String RepositoryFetch_missing_file_with_code;
	public static String RepositoryFetch_stat_connected;
	/**
	 * 0-file
	 */
	public static String RepositoryFetch_stat_downloading;
	/**
	 * Two CICIdentityVersionRule_ groups together hold this rule's texts. Adding a field to either
	 * group works the same, because only the full field name and its properties key need to agree.
	 */
	public static String CICIdentityVersionRule_err_missing_main_assembly;
	/**
	 * 0 - selector key
	 */
	public static String CICIdentityVersionRule_err_missing_selector;
	public static String CICIdentityVersionRule_err_ver_tol_mismatch;
	/**
	 * 0 - selector key
	 */
	public static String CICIdentityVersionRule_err_unresolved_selector;
	/**
	 * 0-key
	 */
	public static String CICIdentityVersionRule_err_ambiguous_selector;
	/**
	 * 0- omitted selector key
	 * 
	 * 1 - expecting builder
	 * 
	 * 2 - unexpecting builder
	 */
	public static String CICIdentityVersionRule_err_missing_req_selector;
	public static String CICIdentityVersionRule_err_missing_se;
	public static String CICIdentityVersionRule_err_missing_se_tolerance_only;
	/**
	 * 0-providerkey
	 */
	public static String CICIdentityVersionRule_err_artifact_type_mismatch;
	/**
	 * 0-key, 1-version
	 */
	public static String CICIdentityVersionRule_err_missing_artifact;
	public static String CICIdentityVersionRule_err_invalid_int_sel;
	/**
	 * 0 - selector id
	 * 
	 * 1 - allowed ids
	 */
	public static String CICIdentityVersionRule_err_invalid_selector_val;
	public static String RepositoryFetch_taskDownloadSEs;
	public static String RepositoryFetch_taskFetch;
	public static String RepositoryFetch_taskGetMetadata;
	public static String RepositoryFetch_taskGetOfferings;
	public static String RepositoryFetch_taskRead;
	public static String RepositoryProject_err_cache_error;
	public static String RepositoryProject_err_cache_open_failed;
	public static String RepositoryProject_err_unable_to_open_remote;
	public static String RepositoryProject_err_unknown_repo_type;
	public static String RepositoryProject_errNoOpen;
	public static String RepositoryProject_openFailed;
	public static String RepositoryProject_status_cancel;
	public static String RepositoryProject_task_label_caching;
	public static String RepositoryProject_task_label_clean_cache;
	public static String RepositoryProject_task_label_cleaning_metadata;
	public static String RepositoryProject_task_label_open_repository;
	public static String RepositoryProject_task_label_read_repository;
	public static String RepositoryProject_task_label_reading_content;
	public static String RepositoryProject_task_label_refresh;
	public static String RepositoryProject_taskBuildCache;
	public static String RepositoryProject_taskCleanCache;
	public static String RepositoryProject_taskReadContent;
	public static String RepositoryProjectModel_errNotInitialed;

	/**
	 * Because the fields are public and not final, any assignment to one replaces the text for
	 * every later reader in the process. Without such assignments, each value stays as NLS loaded
	 * it for the life of the class.
	 */
	public static String ScopedPreference_err_saving_prefs;
	/**
	 * 0-selector
	 * 
	 * 1-selection
	 */
	public static String SelectorBasedClosure_cantAccessInternalSelector;
	public static String SelectorBasedClosure_checkingExpressions;
	/**
	 * 0-origin
	 * 
	 * 1-selector
	 * 
	 * 2-fix
	 */
	public static String SelectorBasedClosure_checkInitial;
	public static String SelectorBasedClosure_computing;

	public static String SelectorBasedClosure_invalidSelector;
	public static String SelectorBasedClosure_missingIntSel;
	public static String SelectorBasedClosure_unableToLocateSE;
	public static String SelectorBasedClosure_unableToSelect;
	public static String SelectorBasedClosure_updateTolerance;

	/**
	 * 0-id
	 * 
	 * 1-version
	 */
	public static String errBadVersion;
	/**
	 * errBadVersion, declared just above, and this field are separate keys with separate texts.
	 * The shorter unprefixed one takes the id as {0} and the version as {1}, according to its
	 * notes.
	 */
	public static String ServiceableUnitConfig_errBadVersion;
	public static String ServiceableUnitConfig_errMissingReqAttr;
	public static String ServiceableUnitConfig_errNoRoot;
	public static String ServiceUnitConfigExpander_errBundleInWrongFeature;
	public static String ServiceUnitConfigExpander_errFeatureIncludeWrong;
	public static String ServiceUnitValidator_errFeatureInMultipleSUs;
	public static String ServiceUnitValidator_errMissingSUForServU;
	public static String ServUConfigValidator_errDupFeature;
	public static String ServUConfigValidator_errDupServU;
	public static String ServUConfigValidator_errIncludeFeatureNotInServU;
	public static String ServUTemplateResolver_errMissingFeatureIU;

	public static String ServUTemplateResolver_errMissingFeatureRequire;
	public static String ServUTemplateResolver_errMissingPlugin;
	public static String ServUTemplateResolver_errMissingPluginRequire;
	/**
	 * Another unprefixed key, matched in the properties file exactly as spelled here.
	 */
	public static String ShareableEntity;
	public static String ShareableEntityAPICheck_ruleSEAPIFailed;
	public static String ShareableUnitFile_err_not_su_element;
	/**
	 * 0-version
	 * 
	 * 1-version
	 * 
	 * 2-bundle
	 */
	public static String SimpleDeltaCompatibilityCheck_ruleDiffVerSameContent;

	public static String SimpleDeltaCompatibilityCheck_ruleSameVerDiffContent;
	public static String SimplifiedAPI_parseLabel;
	public static String SimplifiedAPI_parsing;
	public static String SimplifiedAPI_preprocessing;
	public static String SimplifiedAPI_readingMetadata;
	public static String SimplifiedAPI_task_label_add_content;
	public static String SimplifiedAPI_task_label_read_content;

	/**
	 * Update and warnUnusedPerm, declared a few lines below, are unprefixed keys too. Their
	 * entries in the properties file use these bare names.
	 */
	public static String Update;
	public static String UpdateSitePersistence_errBadProjDef;
	public static String VariableModel_errProjectFile;
	public static String VersionRestriction_failure_msg;

	public static String warnUnusedPerm;
	public static String TimeUtil_negativeDuration;
	public static String ToleranceRestriction_failure_msg;
	public static String RawExpressionEvaluator_noTargetId;
	public static String ClosureManager_missingRSEs;
	public static String RemappedAttributeRule_err_unknown_element;
	public static String RemappedAttributeRule_err_unknown_attr;
	public static String PropertyNameRule_err_prohibited;
	public static String PropertyRules_errNoValueForTolerance;
	public static String PropertyRules_errIncompatTolerance;
	public static String PropertyRules_errInvalidValue;
	public static String PropertyRules_errNoValue;
	public static String PropertyRules_errGreaterFail;
	public static String PropertyRules_errExactFail;
	public static String PropertyRules_errNoVal;
	public static String PropertyRules_errNotABool;
	public static String PropertyRules_unsupportedPropErr;
	public static String PropertyRules_unsupPropInVersion;
	public static String PropertyRules_warnNoMatchAgentVersion;
	public static String MakeRepository_start_staus;
	public static String MakeRepository_err_unable_to_create;
	public static String MakeRepository_errContentAdd;
	public static String MakeRepository_errCopyMsgFile;
	public static String MakeRepository_errFileCopy;
	public static String MakeRepository_warnNoNLFiles;
	public static String RSEInclusionCheck_start_status;
	public static String RSEInclusionCheck_err_missing_RSE;
	public static String RSEInclusionCheck_err_part_in_se;
	public static String ArtifactKeyHandler_err_missing_artifact;
	public static String ArtifactKeyHandler_errFileNotSupported;
	public static String ArtifactKeyHandler_location_part;
	/**
	 * 0-id
	 */
	public static String ArtifactScriptVisitor_errAmbiguos;
	/**
	 * 0-id
	 * 
	 * 1-type
	 */
	public static String ArtifactScriptVisitor_errBadType;
	/**
	 * Fields near each other can differ only in letter case, as with
	 * ArtifactScriptVisitor_errMisMatchedExt and ArtifactScriptVisitor_errMismatchedType above.
	 * The key match is case-sensitive, so each must be copied exactly when referenced from code or
	 * the properties file.
	 */
	public static String ArtifactScriptVisitor_errBadVersion;
	public static String ArtifactScriptVisitor_errIncompatArtifact;
	/**
	 * 0-id
	 * 
	 * 1-ext
	 */
	public static String ArtifactScriptVisitor_errMisMatchedExt;

	/**
	 * 0-id
	 * 
	 * 1-ext
	 */
	public static String ArtifactScriptVisitor_errMismatchedType;
	public static String ArtifactScriptVisitor_errMissingVersion;
	public static String ArtifactScriptVisitor_errNoArtifact;
	public static String ArtifactScriptVisitor_errNoArtifactInIU;
	public static String ArtifactScriptVisitor_errNoExt;
	/**
	 * 0-type
	 */
	public static String ArtifactScriptVisitor_errNoExtForType;
	public static String ArtifactScriptVisitor_errNoType;
	public static String AuthorPropertiesFile_err_read;
	public static String GenerateEclipseFixOp_bundle;
	public static String GenerateEclipseFixOp_bundleInOfferingNewerAsPatch;
	public static String GenerateEclipseFixOp_bundlesAreNotIncludedByAnyFeaturePatchForFeature;
	public static String GenerateEclipseFixOp_confirmFixContentBasedOnOffering;
	public static String GenerateEclipseFixOp_copiedNlDirectoryFromTo;
	public static String GenerateEclipseFixOp_failedToCopyNlDirectoryFromTo;
	public static String GenerateEclipseFixOp_failedToCopyPatchArtifact;
	public static String GenerateEclipseFixOp_failedToCopyPatchArtifactNoP2DescriptorFound;
	public static String GenerateEclipseFixOp_failedToFindOffering;
	public static String GenerateEclipseFixOp_failedToParseFix;
	public static String GenerateEclipseFixOp_failedToWriteFixTo;
	public static String GenerateEclipseFixOp_failedToWriteMainAssemblyTo;
	public static String GenerateEclipseFixOp_failedToWriteMetadataTo;
	public static String GenerateEclipseFixOp_failedToWriteTo;
	public static String GenerateEclipseFixOp_featurePatch;
	public static String GenerateEclipseFixOp_fileCouldNotBeParsedAsMetadata;
	public static String GenerateEclipseFixOp_fileDoesNotExist;
	public static String GenerateEclipseFixOp_foundApplicableOffering;
	public static String GenerateEclipseFixOp_foundIUWithFeatureForBundleBasedOnSelector;
	public static String GenerateEclipseFixOp_mustSpecifyFile;
	public static String GenerateEclipseFixOp_noApplicableOfferingsFound;
	public static String GenerateEclipseFixOp_noBundlesFoundFixWillBeEmpty;
	public static String GenerateEclipseFixOp_noFeaturePatchProvidedFor;
	public static String GenerateEclipseFixOp_noOfferingRepoSpecified;
	public static String GenerateEclipseFixOp_noP2ArtifactPatchRepoSpecified;
	public static String GenerateEclipseFixOp_noP2MetadataPatchRepoSpecified;
	public static String GenerateEclipseFixOp_noP2OfferingSupportYet;
	public static String GenerateEclipseFixOp_noSupportForOfferingBundles;
	public static String GenerateEclipseFixOp_noteUsingFixAt;
	public static String GenerateEclipseFixOp_openedPatchArtifactRepoAt;
	public static String GenerateEclipseFixOp_openedPatchMetadataRepoAt;
	public static String GenerateEclipseFixOp_openedRepositoryForOfferingToBePatched;
	public static String GenerateEclipseFixOp_operationFailed;
	public static String GenerateEclipseFixOp_otherApplicableOfferingsMustBeAligned;

	/**
	 * Long descriptive names like these are still plain keys. NLS does not split them at
	 * underscores or interpret their parts, so the whole name must appear unchanged on the left of
	 * the properties entry.
	 */
	public static String GenerateEclipseFixOp_parameterName;
	public static String GenerateEclipseFixOp_patchBundleFoundBundleAndFeatureInOffering;
	public static String GenerateEclipseFixOp_patchBundleFoundNoRelatedFeatureInOffering;
	public static String GenerateEclipseFixOp_patchBundleMustBeNewer;
	public static String GenerateEclipseFixOp_patchBundleMustHaveOlderOfferingBundle;
	public static String GenerateEclipseFixOp_skipGeneratingContentForFollowingFeaturePatchesOfFeature;
	public static String GenerateEclipseFixOp_skippingFeature;
	public static String GenerateEclipseFixOp_skippingIUSelectorDoesNotMatch;
	public static String GenerateEclipseFixOp_skippingP2FeaturePatchMissingLifeCycle;
	public static String GenerateEclipseFixOp_skippingP2FeaturePatchEmptyRequiredLifeCycleRange;
	public static String GenerateEclipseFixOp_specifiedFileIsNotAFile;
	public static String GenerateEclipseFixOp_unexpectedFeatureInSuFragmentWithApplicablePatch;
	public static String GenerateEclipseFixOp_wroteFixTo;
	public static String GenerateEclipseFixOp_wroteMainAssemblyTo;
	public static String GenerateEclipseFixOp_wroteMetadataTo;
	public static String GeneratorResolver_errResolveBundle;
	public static String GeneratorResolver_errResolveFeature;
	public static String KnownBuilds_errReading;
	public static String KnownBuilds_errWriting;
	public static String KnownBuilds_msgUnableToOpen;
	public static String SimplifiedAPI_warn_unknown_artifact_type;
	/**
	 * 0 - error
	 * 
	 * 1-offending location or id
	 */
	public static String SimplifiedAPI_err_parse_failed;
	/**
	 * 0-type
	 */
	public static String SimplifiedAPI_errInvalidType;
	/**
	 * The notes give three arguments here, so this text is formatted with the Object[] overload of
	 * NLS.bind. The type fills {0}, the id fills {1} and the note fills {2}.
	 */
	public static String SourceContent_errConvertToCic;
	/**
	 * 0 - type
	 * 
	 * 1 - id
	 * 
	 * 2-note
	 */
	public static String SourceContent_errNoXMLModel;
	public static String SourceFile_errIdFileNameMismatch;
	public static String SourceFile_errorReading;
	public static String SuFragmentClosure_errMissingTargetSelector;
	public static String SuFragmentClosure_errMissingTargetSu;
	public static String SupplierTransport_cacheMsg;
	/**
	 * 0-path
	 */
	public static String MutableMetadataSource_err_file_not_parsed;
	/**
	 * 0-path
	 */
	public static String MutableMetadataSource_err_file_not_found;
	/**
	 * 0-path
	 */
	public static String NativeArtifactBuilder_err_no_read_dir;
	public static String NewBuildFile_offering_does_not_exist;
	public static String NewBuildFile_project_does_not_exist;
	public static String PreProcessedParseWorkItem_err_msg_line;
	/**
	 * 0-appficat path
	 */
	public static String PreProcessedParseWorkItem_err_malformed;
	public static String PreProcessedParseWorkItem_errNoParser;
	/**
	 * 0-prereq
	 * 
	 * 1-offering
	 */
	public static String PreReqBundleRule_missing130PreReqBundleWarn;
	public static String PublishArtifacts_copyLocal;
	/**
	 * 0-url
	 */
	public static String PublishArtifacts_downloadFailed;
	/**
	 * 0-Folder name
	 * 
	 */
	public static String PublishArtifacts_errNoStream;
	/**
	 * 0-offering
	 * 
	 * 1-artifact id 2-version
	 */
	public static String PublishArtifacts_label;

	/**
	 * 0-id
	 * 
	 * 1- version
	 */
	public static String PublishArtifacts_skippedArtifacts;
	public static String PublishClosureOperation_addingArts;
	/**
	 * 0-key
	 */
	public static String PublishClosureOperation_addingContent;

	/**
	 * 0-key
	 */
	public static String PublishClosureOperation_artResolve;
	/**
	 * 0-id
	 */
	public static String PublishClosureOperation_badRepoNoATOC;
	/**
	 * 0-keys
	 */
	public static String PublishClosureOperation_bfSearch;
	public static String PublishClosureOperation_errUnknown;
	public static String PublishClosureOperation_gathering;
	/**
	 * 0-file name
	 */
	public static String PublishClosureOperation_hashing;
	/**
	 * 0-id
	 * 
	 * 1-version
	 */
	public static String PublishClosureOperation_inconsistentart1;
	/**
	 * 0- key1
	 * 
	 * 1- context key1
	 * 
	 * 2- key 2
	 * 
	 * 3- context key 2
	 */
	public static String PublishClosureOperation_inconsistentArt2;
	/**
	 * 0-key 1-source
	 */
	public static String PublishClosureOperation_missingArt;

	/**
	 * 0-key
	 */
	public static String PublishClosureOperation_missingRequired;
	/**
	 * 0-key
	 * 
	 * 1-version
	 */
	public static String PublishClosureOperation_missingUnit;
	/**
	 * PublishClosureOperation_inconsistentArt2 above takes four arguments. Its call must pass an
	 * Object[] of length four, in the order key 1, context key 1, key 2, context key 2, to fill
	 * {0} through {3}.
	 */
	public static String PublishClosureOperation_pub;
	/**
	 * 0-key
	 */
	public static String PublishClosureOperation_resolving;
	public static String PublishClosureOperation_resolvingarts;
	/**
	 * 0-keys
	 */
	public static String PublishClosureOperation_searchingAll;
	public static String PublishClosureOperation_validating;
	public static String Publisher_errFixExists;
	public static String Publisher_errOfferingExists;
	/**
	 * 0-id
	 */
	public static String Publisher_errParseFailed;
	public static String Publisher_pubLabel;
	public static String Publisher_pubOffering;
	/**
	 * 0-fix id
	 * 
	 * 1-IW job name
	 */
	public static String Publisher_statusPubFix;

	/**
	 * Texts without notes that are passed through NLS.bind anyway are processed for braces and
	 * quotes. A literal brace in such a text needs the same care as in any formatted pattern.
	 */
	public static String PublishP2Artifacts_errMissingDescriptor;

	public static String XMLToAuthorFactory_errBadXML;

	/**
	 * 0 - key
	 * 
	 */
	public static String IUInstallContextCheck_noInstallContextSpecified1;

	/**
	 * 0 - key
	 * 
	 */
	public static String IUInstallContextCheck_noInstallContextSpecified2;

	/**
	 * 0- Category name
	 */
	public static String OfferingPropertyVisitor_EfdVersionRequired;

	/**
	 * 0 - origin
	 * 
	 * 1- offering id/ver
	 */
	public static String CompareMetadata_SeMatchLog;

	/**
	 * 0 - SE id
	 * 
	 * 1 - SE version
	 */
	public static String CompareMetadata_ContentNotFound;

	/**
	 * 0 - SE id.
	 */
	public static String CompareMetadata_ContentSe;

	/**
	 * 0 - offering id
	 */
	public static String CompareMetadata_ContentOffering;

	/**
	 * 0 - SE Version.
	 */
	public static String CompareMetadata_ContentUnknown;

	/**
	 * 0 - offering.
	 */
	public static String CompareMetadataOp_NewTargetContent;

	/**
	 * 0 - offering.
	 */
	public static String CompareMetadataOp_RemovedTargetContent;

	/**
	 * Adding a message means declaring a public static String field here and adding a key=value
	 * line with the identical name to the base properties file. Both steps are needed for the new
	 * text to appear instead of NLS's missing-message text.
	 */
	public static String BuildFileGen_could_not_create_project;
	public static String BuildFileGen_created;
	public static String BuildFileGen_err_general;
	public static String BuildFileGen_null_contents;
	public static String BuildFileGen_null_file;
	public static String BuildFileGen_required_attribute;
	public static String ProjectANTPreferences_unable_to_find_custom_properties;
	public static String ProjectANTPreferences_unable_to_process_custom_properties;
	/**
	 * Fields up to here are declared before the static block; the last two are declared after it.
	 * Declarations without an initializer run no code, so NLS's reflective assignments reach
	 * fields on both sides of the block alike.
	 */
	public static String ArtifactHandler_errorMissingArtifactVersion;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * These fields come after the static block that loads the messages. They get their values only
	 * because they have no initializer. Writing "= null" or any other initializer here would run
	 * after NLS.initializeMessages in textual order and overwrite the loaded text, so new fields
	 * with initializers must never be placed below the block.
	 */
	public static String DisplayableVersionRule_DisplayableVersionRecommended_Warning;
	public static String DisplayableVersionRule_DisplayableVersionRequired_Error;
	/**
	 * The private constructor keeps the class from being instantiated. Callers only ever read the
	 * static fields, and NLS itself fills them without creating an instance.
	 */
	private Messages() {
	}
}
