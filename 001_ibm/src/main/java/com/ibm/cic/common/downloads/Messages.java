/*
 * Holds the localized message texts for this package as public static String fields. The static
 * initializer fills these fields from the properties bundle named by BUNDLE_NAME. Callers read a
 * field and fill in its placeholders with NLS.bind, as PreferencesHolder does.
 */
package com.ibm.cic.common.downloads;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This is the base name of the bundle. NLS resolves locale-specific variants of it and assigns
     * each entry to the field whose name equals the entry's key.
     */
    private static final String BUNDLE_NAME = "com.ibm.cic.common.downloads.messages"; //$NON-NLS-1$

	/**
	 * Each field name must match a bundle key exactly. If a field is renamed without its key, the
	 * field holds the NLS missing-message text instead of the intended string.
	 */
	public static String ProgressMonitorInputStream_pct_1_mb_datarate;
	public static String ProgressMonitorInputStream_pct_1_mb;
	public static String ProgressMonitorInputStream_pct_1_mb_stalled;
	public static String ProgressMonitorInputStream_pct_mb_datarate;
	public static String ProgressMonitorInputStream_pct_mb;
	public static String ProgressMonitorInputStream_pct_mb_stalled;
	public static String ProgressMonitorInputStream_unknown_total_kb_datarate;
	public static String ProgressMonitorInputStream_unknown_total_kb;
	public static String ProgressMonitorInputStream_unknown_total_kb_stalled;


	public static String TransferUtils_failed_to_get_stream;
	public static String TransferUtils_no_download_handler;
	public static String CredentialPrompter_ask_proxy_credentials;	
	public static String CredentialPrompter_ask_proxy_credentials_retry;		
	public static String CredentialPrompter_ask_credentials;
	public static String CredentialPrompter_ask_credentials_retry;
	public static String CredentialPrompter_canceled_credentials;


	    public static String DownloadInProgressManager_Downloaded_File_Not_Found;
	public static String DownloadInProgressManager_Move_To_Final_Destination_Failed;	
	public static String DownloadInProgressManager_handle_moved_dip_file_to_morgue_failed;
	public static String DownloadInProgressManager_moved_dip_file_to_morgue;
	public static String DownloadInProgressManager_moved_dip_file_to_morgue_failed;
	public static String DownloadInProgressManager_removed_dip_file_failed;
	public static String DownloadInProgressManager_removed_dip_file;
	
	public static String ResumeableDownload_retryStalledDownload;
	public static String ResumeableDownload_retryCorruptRetrieval;
	public static String ResumeableDownload_task_downloading;
	public static String ResumeableDownload_task_retry_downloading;
	public static String ResumeableDownload_task_progress;
	public static String ResumeableDownload_progress_verification;
	public static String ResumeableDownload_progress_verification_pct;
	public static String ResumeableDownload_retry_bad_digest_successful;
	
	/**
	 * PreferencesHolder.getIntegerValue binds this message with two arguments: the preference
	 * tag's label and the default it falls back to. The bundle text may therefore use {0} and {1}.
	 */
	public static String PreferencesHolder_format_exception;
	
	public static String SuspendResume_remaining_seconds;
	public static String SuspendResume_remaining_mm_secs;
	
	public static String FormatUtil_bytes;
	public static String FormatUtil_KB;
	public static String FormatUtil_MB;
	public static String FormatUtil_GB;

	public static String DownloadUtil_size_differs;
	public static String DownloadUtil_digest_differs;

	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
