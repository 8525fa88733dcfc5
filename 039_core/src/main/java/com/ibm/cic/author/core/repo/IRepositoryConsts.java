/*
 * Shared names for repository layout files, config keys, layout policy values, metadata file
 * suffixes and folder names.
 */
package com.ibm.cic.author.core.repo;

public interface IRepositoryConsts {
//repository policy names
	public static final String TOC_XML = "toc.xml"; //$NON-NLS-1$
	public static final String LAYOUT_POLICY_VER = "LayoutPolicyVer"; //$NON-NLS-1$
	public static final String P1 = "P1"; //$NON-NLS-1$
	public static final String COMPOSITE = "Composite";//$NON-NLS-1$
	public static final String REPOSITORY_CONFIG = "repository.config"; //$NON-NLS-1$

	/**
	 * Config key whose value RepositoryConfig compares against P1 and COMPOSITE to choose a policy
	 * reader.
	 */
	public static final String LAYOUT_POLICY = "LayoutPolicy"; //$NON-NLS-1$
	public static final String SHAREABLE_ENTITIES = "ShareableEntities"; //$NON-NLS-1$
	public static final String OFFERINGS = "Offerings";//$NON-NLS-1$
	public static final String FIXES = "Fixes";//$NON-NLS-1$
	
	public static final String TOC_ELEMENT_FILE = "file";//$NON-NLS-1$
	public static final String TOC_ATTR_NAME = "name";//$NON-NLS-1$

	/**
	 * In a composite config, every key that starts with this text, including any suffixed variant,
	 * is read as a member repository URL.
	 */
	public static final String REPOSITORY_URL ="repository.url"; //$NON-NLS-1$
	public static final String REPOSITORY_XML ="repository.xml";//$NON-NLS-1$
	
	//metadata extension types
	public static final String FIX = ".fix";//$NON-NLS-1$
	public static final String OFFERING = ".offering";//$NON-NLS-1$
	/**
	 * Suffix that makeSEJarName appends after stripping a file name's last extension.
	 */
	public static final String _SE_JAR = "_SE.jar";//$NON-NLS-1$

	public static final String JAR = ".jar";  //$NON-NLS-1$
	public static final String ASSEMBLY = ".assembly"; //$NON-NLS-1$
	public static final String SU = ".su";  //$NON-NLS-1$
	public static final String SU_FRAGMENT = ".suFragment"; //$NON-NLS-1$

	public static final String FILES = "files";//$NON-NLS-1$
	public static final String NATIVE = "native"; //$NON-NLS-1$
	public static final String FEATURES = "features"; //$NON-NLS-1$
	public static final String PLUGINS = "plugins"; //$NON-NLS-1$
	

	
}
