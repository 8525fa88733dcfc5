/*
 * Defines the debug option keys for the reader plug-in, each formed by appending a slash-separated
 * path to the plug-in id, such as the id followed by /debug.
 */
package com.ibm.cic.author.eclipse.reader.internal;

public interface EclipseReaderDebugOptions {

	public static final String PLUGIN_ID = "com.ibm.cic.author.eclipse.reader"; //$NON-NLS-1$
	public static final String DEBUG = PLUGIN_ID + "/debug"; //$NON-NLS-1$
	public static final String EXCEPTIONS_CATCHING = PLUGIN_ID + "/debug/exceptions/catching"; //$NON-NLS-1$
	public static final String EXCEPTIONS_THROWING = PLUGIN_ID + "/debug/exceptions/throwing"; //$NON-NLS-1$
	public static final String METHODS_ENTERING = PLUGIN_ID + "/debug/methods/entering"; //$NON-NLS-1$
	public static final String METHODS_EXITING = PLUGIN_ID + "/debug/methods/exiting"; //$NON-NLS-1$
}
