/*
 * Holds the message templates for disk mounting, parser errors, task names and volume set reading,
 * one public static String per key. Callers format them with NLS.bind. The private constructor
 * stops any instance from being made.
 */
package com.ibm.cic.common.core.internal.volrepo;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.internal.volrepo.messages"; //$NON-NLS-1$
	private Messages() {}
	
	public static String Parser_error_at_line;
	public static String Parser_error_at_line_column;
	public static String Parser_error_at_name_line;
	public static String Parser_error_at_name_line_column;
	public static String DiskMount_failed_multi_status;
	public static String DiskMount_failed;
	public static String DiskMount_failed_no_disk_tag_file;
	public static String DiskMount_reading_disk_tag_file_failed;
	public static String DiskMount_wrong_disk_num;
	public static String DiskMount_bad_disk_tag_file;
	public static String DiskMount_wrong_disk_set_id;
	public static String DiskMount_wrong_disk_layout_version;
	public static String task_determine_needed_disks;
	public static String task_determine_artifacts_on_disk;
	public static String VolumeSetReader_unsupported_version;
	
	static {
		// Runs once when the class loads and fills each field from the bundle named by
		// BUNDLE_NAME, matching keys to field names.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
