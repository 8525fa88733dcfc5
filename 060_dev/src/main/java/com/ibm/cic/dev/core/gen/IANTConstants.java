/*
 * Shared Ant strings: the build file name, the project name, the basedir reference and the path
 * separator, plus property names that all begin with the cic. prefix.
 */
package com.ibm.cic.dev.core.gen;

public interface IANTConstants {
	//ANT strings
	public static final String BUILD_XML = "build.xml"; //$NON-NLS-1$
	public static final String PROJECT_NAME = "Build"; //$NON-NLS-1$
	/**
	 * Ant reference that expands to the build's base directory when Ant runs the file.
	 */
	public static final String BASEDIR_REF = "${basedir}"; //$NON-NLS-1$
	public static final String ANT_SEP = "/"; //$NON-NLS-1$
	
	
	//Ant property names
	public static final String PREFIX = "cic."; //$NON-NLS-1$
	public static final String AUTHORING_PROJECT = PREFIX + "authoring.project"; //$NON-NLS-1$
	public static final String PROJECT_PREFIX = PREFIX + "project."; //$NON-NLS-1$
	public static final String DISABLE_130_PREREQ_CHECK = PREFIX + "disable.130.prereq.check"; //$NON-NLS-1$
	public static final String IM_TARGET = PREFIX + "im.target"; //$NON-NLS-1$
	public static final String PSEUDO_TRANSLATION = PREFIX + "pseudo.translation"; //$NON-NLS-1$
	public static final String QUALIFIER = PREFIX + "qualifier"; //$NON-NLS-1$
	public static final String REPORT_FILE = PREFIX + "report.file"; //$NON-NLS-1$
	public static final String INPUT_REPOSITORY = PREFIX + "input.repository"; //$NON-NLS-1$
	public static final String SUPPLIERS_FILE = PREFIX + "suppliers.file"; //$NON-NLS-1$
	public static final String SUPPLIERS_OVERRIDE_FILE = PREFIX + "suppliers.override.file"; //$NON-NLS-1$
	public static final String COPY_ARTIFACTS = PREFIX + "copy.artifacts"; //$NON-NLS-1$
	public static final String OUTPUT_REPOSITORY = PREFIX + "output.repository"; //$NON-NLS-1$
	public static final String OFFERING_ID = PREFIX + "offering.id"; //$NON-NLS-1$
	

}
