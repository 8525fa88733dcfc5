/*
 * Holds the localized message strings for this package. The static block has NLS fill each public
 * static String field from the properties bundle named by BUNDLE_NAME.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.cic.agent.internal.adapters.nativeAdapter.win32.messages"; //$NON-NLS-1$

	/**
	 * Each field is filled from the bundle key of the same name. The DotNetHandler texts are
	 * formatted with Messages.bind, using the assembly path and the tool's output.
	 */
	public static String DotNetHandler_errBadArg;
	public static String DotNetHandler_errBadAssembly;
	public static String DotNetHandler_errGacInstallFail;
	public static String DotNetHandler_errGacUninstallFail;
	public static String DotNetHandler_errPluginRootNotFound;
	public static String DotNetHandler_errRegAsmFailed;
	public static String DotNetHandler_errUnkownResponse;
	public static String DotNetHandler_errUnRegAsmFailed;


	public static String shortcut_error;
	public static String desktopIcon_error;
	public static String registry_write_error;
	public static String registry_delete_error;
	public static String special_file_error;

	public static String error_invalid_context;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
