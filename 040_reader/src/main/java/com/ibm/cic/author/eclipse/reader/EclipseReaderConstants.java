/*
 * Shared string constants for the Eclipse reader, grouped as file and id suffixes, directory and
 * selector names, version tolerance names, and environment keys used to look up launcher files.
 */
package com.ibm.cic.author.eclipse.reader;

/**
 * Constants for the Eclipse metadata generator library.
 * 
 */
public interface EclipseReaderConstants {
	
	public static final String SU_ID_EXTENSION = ".feature";
	public static final String JAR_EXTENSION = ".jar";
	public static final String IDE_EXTENSION = ".ide";
	
	public static final String MAIN_SELECTOR = "main";
	public static final String ECLIPSE = "eclipse";
	public static final String FEATURES = "features";
	public static final String PLUGINS = "plugins";
	public static final String CONFIGURATION = "configuration";
	public static final String INSTALL_CONTEXT_SELECTOR = "installContext";
	
	public static final String INTERNAL_SELECTOR = "internal";
	
	public static final String EQUIVALENT = "equivalent";
	public static final String COMPATIBLE = "compatible";
	public static final String PERFECT = "perfect";
	public static final String GREATER_OR_EQUAL = "greaterOrEqual";
	public static final String NO_TOLERANCE_RANGE = "0.0.0"; //$NON-NLS-1$
	
	public static final String DUPLICATE = ".CicDuplicateCic"; //$NON-NLS-1$
	
	public static final String ENV_SEPARATOR = ",";
	public static final String PATCH = ".patch";
	
	public static final String HYPHEN = "-";
	
	/**
	 * getLauncherFiles reads OS, ARCH and WS from its env map and joins the values in that order
	 * with no separator, so "linux", "x86", "gtk" give the lookup key "linuxx86gtk".
	 */
	public static final String OS = "os";
	public static final String ARCH = "arch";
	public static final String WS = "ws";
	public static final String NL = "nl";
}
