/*
 * Holds string constants shared by the model: artifact kinds, folder and category names, the
 * literal true, and file extensions for content and archive files.
 */
package com.ibm.cic.dev.core.model;

public class ModelConsts {
	public static final String ZIP = "zip"; //$NON-NLS-1$
	public static final String JAR = "jar"; //$NON-NLS-1$
	public static final String NATIVE = "native"; //$NON-NLS-1$

	public static final String FEATURE = "feature"; //$NON-NLS-1$
	/**
	 * Plural forms are built by appending s, which gives features and plugins.
	 */
	public static final String FEATURES = FEATURE + "s"; //$NON-NLS-1$

	public static final String PLUGIN = "plugin"; //$NON-NLS-1$
	public static final String PLUGINS = PLUGIN + "s"; //$NON-NLS-1$

	public static final String FIXES = "Fixes"; //$NON-NLS-1$
	public static final String FILES = "files"; //$NON-NLS-1$
	/**
	 * Two spellings of the same category name, one with a space and one without.
	 */
	public static final String SHAREABLE_ENTITIES = "Shareable Entities"; //$NON-NLS-1$
	public static final String SHAREABLEENTITIES = "ShareableEntities"; //$NON-NLS-1$
	public static final String OFFERINGS = "Offerings"; //$NON-NLS-1$
	public static final String NL = "nl"; //$NON-NLS-1$
	public static final String ARTIFACTS = "Artifacts"; //$NON-NLS-1$
	public static final String TRUE = "true";
	/**
	 * These extension constants include the leading dot, unlike the bare zip and jar kind names
	 * above, so they can be matched directly against the end of a file name.
	 */
	public static final String FILE_EXT_FIX = ".fix";
	public static final String FILE_EXT_OFFERING = ".offering";
	public static final String FILE_EXT_ASSEMBLY = ".assembly";
	public static final String FILE_EXT_SU = ".su";
	public static final String FILE_EXT_JAR = ".jar";
	public static final String FILE_EXT_ZIP = ".zip";
	public static final String FILE_EXT_PROPERTIES = ".properties";
	public static final String FILE_EXT_SUFRAGMENT = ".suFragment";
}
