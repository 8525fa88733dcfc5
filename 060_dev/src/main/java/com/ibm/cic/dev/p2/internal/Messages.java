/*
 * Holds the localized strings for this package: the static initializer has NLS load the properties
 * bundle and give each public static String field the value stored under its own name, so these
 * fields are ready once the class is loaded.
 */
package com.ibm.cic.dev.p2.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Internal messages only
 *
 */
public class Messages extends NLS {
	/**
	 * NLS resolves this base name to a messages properties file in this package, so renaming the
	 * file or package means changing this value.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.dev.p2.internal.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a key in the bundle exactly, including case.
	 */
	public static String AggregateArtifactLocator_artifactNotContainedInAggregateLocator;
	public static String BaseTransformer_invalidIU;
	public static String BaseTransformer_parseError;
	public static String BundleTransformer_errNoSelectors;
	public static String BundleTransformer_generating;
	public static String FeatureGroupTransformer_errFailed;
	public static String FeatureGroupTransformer_taskLabel;
	public static String GeneratorBOM_errAdding;
	public static String GeneratorBOM_taskLabel;
	public static String MetadataForP2Op_errNoArtifactOutput;
	public static String MetadataForP2Op_errNoOutputMetadata;
	public static String MetadataForP2Op_errNoP2Artifact;
	public static String MetadataForP2Op_errOutput;
	public static String MetadataForP2Op_genBundles;
	public static String MetadataForP2Op_genFeatures;
	public static String MetadataForP2Op_genFrags;
	public static String MetadataForP2Op_readingP2Metadata;
	public static String MetadataForP2Op_taskMain;
	public static String P2ClosureModel_missingFeatureJar;
	public static String P2ClosureModel_missingReqBundle;
	public static String P2ClosureModel_MissingModel;
	public static String P2SizeUpdate_errMissingDescriptor;
	public static String P2SizeUpdate_errReadingSize;
	public static String PublishP2Units_taskLabel;
	public static String TransformHandler_taskLabel;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class is never instantiated; only its static fields are used.
	 */
	private Messages() {
	}
}
