/*
 * Holds the keys under which the Ant build, project-specific and compatibility preferences are
 * stored. The two initializers write their defaults under these keys, and CompatibilityPreferences
 * reads and writes the two compatibility keys.
 */
package com.ibm.cic.dev.core.preferences;

public interface IPreferenceKeys {

	public static final String PREF_ANT_METADATA_OUTPUT_VAR = "pkg.dev.ant.metadata.output.var";//$NON-NLS-1$

	public static final String PREF_ANT_ARTIFACT_OUTPUT_VAR = "pkg.dev.ant.artifact.output.var";//$NON-NLS-1$

	public static final String PREF_ANT_QUALIFIER_VAR = "pkg.dev.ant.qualifier.var";//$NON-NLS-1$

	public static final String PREF_ANT_LINK_CLEAN = "pkg.dev.ant.link.clean";//$NON-NLS-1$

	public static final String PREF_ANT_USE_PROJECT_REFS = "pkg.dev.ant.use.projects";//$NON-NLS-1$

	/* project specific settings */
	public static final String PREF_PROJECT_SPECIFIC_ENABLED = "project.specific";//$NON-NLS-1$

	/**
	 * ANTPreferenceInitializer gives this key an empty-string default.
	 */
	public static final String PREF_CUSTOM_PROPS = "pkg.dev.ant.custom.props";//$NON-NLS-1$

	public static final String PREF_GLOBAL_COMPATIBILITY = "pkg.dev.compat.global"; //$NON-NLS-1$

	public static final String PREF_COMPAT_VERSION = "pkg.dev.compat.version"; //$NON-NLS-1$
}
