/*
 * Defines the debug option keys used for tracing. Every key is built by appending a
 * slash-separated path to DEBUG, which is PLUGIN_ID followed by "/debug". PLUGIN_ID is taken from
 * the plugin class when the interface is first initialized.
 */
package com.ibm.cic.common.core.internal.utils;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

public interface CicCommonCoreDebugOptions {
	/**
	 * Evaluated once, when the interface is initialized, so the plugin class must be loadable
	 * then, and every key below depends on this value.
	 */
	public static final String PLUGIN_ID = ComIbmCicCommonCorePlugin.getPluginId();
	/**
	 * Root for every other key: if PLUGIN_ID were "p", METHODS_ENTERING would be
	 * "p/debug/methods/entering".
	 */
	public static final String DEBUG = PLUGIN_ID + "/debug"; //$NON-NLS-1$

	public static final String EXCEPTIONS_CATCHING = DEBUG + "/exceptions/catching"; //$NON-NLS-1$
	public static final String EXCEPTIONS_THROWING = DEBUG + "/exceptions/throwing"; //$NON-NLS-1$

	public static final String METHODS_ENTERING = DEBUG + "/methods/entering"; //$NON-NLS-1$
	public static final String METHODS_EXITING = DEBUG + "/methods/exiting"; //$NON-NLS-1$

	public static final String DOWNLOAD_HANDLER_MANAGEMENT = DEBUG + "/downloadHandler/management"; //$NON-NLS-1$
	public static final String DOWNLOAD_HANDLER_DOWNLOADS_HAPPY = DEBUG + "/downloads/happy"; //$NON-NLS-1$
	public static final String DOWNLOAD_HANDLER_DOWNLOADS_PROXY_SETTINGS = DEBUG + "/downloads/proxySettings"; //$NON-NLS-1$
	/**
	 * This key is the bare "/downloads" path, so it is a string prefix of the happy, proxySettings
	 * and heartbeat keys.
	 */
	public static final String DOWNLOAD_HANDLER_DOWNLOADS_ISSUES = DEBUG + "/downloads"; //$NON-NLS-1$
	public static final String MCP_LEASE_RETURN = DEBUG + "/managedConnectionPool/leaseReturn"; //$NON-NLS-1$
	public static final String MCP_CREATE_DISCONNECT = DEBUG + "/managedConnectionPool/createDisconnect"; //$NON-NLS-1$
	public static final String DOWNLOAD_HANDLER_HEART_BEAT = DEBUG + "/downloads/heartbeat"; //$NON-NLS-1$

	public static final String REPOSITORY_EVENT_SEND = DEBUG + "/RepositoryEvents/send"; //$NON-NLS-1$
	public static final String REPOSITORY_EVENT_RECEIVE = DEBUG + "/RepositoryEvents/receive"; //$NON-NLS-1$

	public static final String REPOSITORY_DUPLICATE_GET_ARTIFACT_FILES = DEBUG + "/Repository/duplicateGetArtifactFiles"; //$NON-NLS-1$
	public static final String VOLUME_REPOSITORY_ASSUME_DISKS_AVAILABLE = DEBUG + "/VolumeRepository/assumeAllDisksAvailable"; //$NON-NLS-1$

	public static final String DEBUG_PROGRESS_VERIFICATION = DEBUG + "/progress/verification";
	public static final String DEBUG_PROGRESS_DOWNLOAD = DEBUG + "/progress/download";

	public static final String DEBUG_SUSPEND_RESUME = DEBUG + "/suspendResume";

}
