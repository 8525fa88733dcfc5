package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Shared status codes for repository and artifact operations. Values are grouped by range: low
 * numbers for artifact files, 20s for digest validation, 100s for downloads and the table of
 * contents, 5000s for transfer, 6000s for repositories and content.
 */
public interface IStatusCodes {

	/**
	 * Computed when the interface is first loaded, so the plugin's default instance must already
	 * exist at that point.
	 */
	String PLUGIN_ID = ComIbmCicCommonCorePlugin.getDefault().getBundle().getSymbolicName();
	
	/**
	 * Shared OK statuses that carry a digest validation code, so callers can tell how a download
	 * was checked while it still counts as OK.
	 */
	IStatus STATUS_OK_VALIDATION_EXPECTED_VS_DOWNLOADED = new Status(IStatus.OK, StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_EXPECTED_VS_DOWNLOAD_SUCCEEDED, "VALIDATED_EXPECTED_VS_DOWNLOADED", null);
	IStatus STATUS_OK_VALIDATION_LOCATOR_VS_DOWNLOADED = new Status(IStatus.OK, StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_ONLY_DOWNLOAD_INTEGRITY_CHECKED, "VALIDATED_LOCATOR_VS_DOWNLOADED", null);
	IStatus STATUS_OK_VALIDATION_DIGESTS_VALIDATED = new Status(IStatus.OK, StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_DIGESTS_VALIDATED, "DIGESTS_VALIDATED", null);
	IStatus STATUS_OK_VALIDATION_NO_DIGESTS_AVAILABLE = new Status(IStatus.OK, StatusUtil.pluginId, IStatusCodes.DIGEST_VALIDATION_NO_DIGESTS_AVAILABLE, "NO_DIGESTS_AVAILABLE", null);
	

	/**
	 * Content could not be found in location cache
	 */
	int STATUS_CODE_CONTENT_NOT_FOUND = 1;

	/** Failed to get locator for artifact */
	int ERROR_STATUS_CANT_GET_LOCATOR = 2;

	/**
	 * Code 8 is not used in this sequence.
	 */
	int ERROR_STATUS_ARTIFACT_FILES_FAILED = 3;

	/**
	 * "Unable to check existence of artifact {0} due to failures.
	 */
	int ERROR_STATUS_CANT_CHECK_EXISTENCE = 4;

	/**
	 * Failed to record operation in toc {0}
	 */
	int ERROR_STATUS_ARTIFACT_OPERATION_RECORD_RESULT = 5;

	/**
	 * failed to gather shortened names {0}
	 */
	int ERROR_STATUS_GET_SHORTNAME_TOC_FAILED = 6;

	/**
	 * failed to gather shortening information for {0}
	 */
	int ERROR_STATUS_GET_SHORTNAME_FAILED = 7;

	/**
	 * Unable to determine target location for {0}
	 */
	int ERROR_STATUS_CANT_DETERMINE_TARGET_LOCATION = 9;

	/**
	 * Failed to copy artifact : {0}
	 */
	int ERROR_STATUS_CANT_COPY_ARTIFACT = 10;

	/**
	 * Failed to add arifact : {0}
	 */
	int ERROR_STATUS_CANT_ADD_ARTIFACT = 11;

	/**
	 * Failed to remove an artifact.
	 */
	int ERROR_STATUS_CANT_REMOVE_ARTIFACT = 12;

	/**
	 * Failed to delete file from disk : {0}
	 */
	int ERROR_STATUS_CANT_DELETE_FILE = 13;

	/** Failed to add arifact - existing artifact could not be overwritten : {0} */
	int STATUS_CODE_EXISTING_ARTIFACT_NOT_OVERWRITTEN = 14;

	/** Failed to add arifact : {0} */
	int ERROR_STATUS_ADD_ARTIFACTS_FAILED = 15;

	/**
	 *  Validation of digests against expected succeeded
	 */
	int DIGEST_VALIDATION_EXPECTED_VS_DOWNLOAD_SUCCEEDED = 23;
	/**
	 * No digests available to validation
	 */
	int DIGEST_VALIDATION_NO_DIGESTS_AVAILABLE= 24;
	/**
	 * Digests unavailable -- only integrity of the download was checked
	 */
	int DIGEST_VALIDATION_ONLY_DOWNLOAD_INTEGRITY_CHECKED= 25;
	/**
	 * Failed to get digest
	 */
	int DIGEST_VALIDATION_FAILED= 26;
	/**
	 * Digests (expected vs Locator) validated
	 */
	int DIGEST_VALIDATION_DIGESTS_VALIDATED= 27;
	/**
	 * "No expected digest available"
	 */
	int DIGEST_VALIDATION_NO_EXPECTED_DIGESTS_AVAILABLE= 28;
	/**
	 * "Exception"
	 */
	int DIGEST_VALIDATION_EXCEPTION= DIGEST_VALIDATION_NO_EXPECTED_DIGESTS_AVAILABLE;

	
	// Catch all constants
	
	/**
	 * Failed to get artifact file : {0}
	 */
	int ERROR_STATUS_GET_ARTIFACT_FILE_FAILED = 100;

	/**
	 * Failed to download to given file.
	 */
	int ERROR_STATUS_CANT_DOWNLOAD_TO_FILE = 101;

	/**
	 * Failed to download to cache
	 */
	int ERROR_STATUS_CANT_DOWNLOAD_TO_CACHE = 102;

	/**
	 * "No download handler available to handle url: {0}"
	 */
	int ERROR_STATUS_NO_DOWNLOAD_HANDLER_AVAILABLE = 103;

	/**
	 * "Failed to write destination file: {0}
	 */
	int ERROR_STATUS_CANT_WRITE_DESTINATION = 104;

	/**
	 * Failed to get aritfact toc: {0}
	 */
	int ERROR_STATUS_CANT_READ_ARTIFACT_TOC = 120;

	/**
	 * Failed to get all artifacts of type {0}
	 */
	int ERROR_STATUS_CANT_GET_CATEGORY_CONTENTS = 121;

	/**
	 * Failed to write through artifact toc : {0}
	 */
	int ERROR_STATUS_UPDATE_ARTIFACT_TOC = 122;

	/**
	 * Failed due to exception.
	 */
    int ERROR_STATUS_EXCEPTION = 999;

	/**
	 * the transfer utils failed to return a stream for the given url.  
	 * This could be an actual download failure or a non-network exception
	 * such as FileNot Found (for filesystem drivers)
	 */
	int ERROR_STATUS_TRANSFER_UTILS_FAILED_TO_GET_STREAM_FOR_URL	= 5000;
	/**
	 *  there is no download handler available to handle this download url and type
	 */
	int ERROR_STATUS_NO_DOWNLOAD_HANDLER_FOR_URL					= 5001;
	/**
	 *  Could not use the given url.  may not be syntactically valid.
	 */
	int ERROR_STATUS_TRANSFER_UTILS_FAILED_EXISTS_STREAM_FOR_URL	= 5002;
	

	/**
	 * Failed to add external existing repository
	 */
	int ERROR_CANT_ADD_EXISTING_REPOSITORY = 6001;

	/**
	 * Failed to create repository
	 */
	int ERROR_CANT_CREATE_REPOSITORY = 6002;

	/**
	 * Failed to open repository : {0}
	 */
	int ERROR_CANT_ACCESS_REPOSITORY = 6003;

	/**
	 * "Specified repository is not writable"
	 */
	int ERROR_REPOSITORY_IS_NOT_WRITABLE = 6004;

	/**
	 * "Layout policy {0} is not supported for repository {1}"
	 */
	int ERROR_UNSUPPORTED_LAYOUT_POLICY = 6005;

	/**
	 * "Layout policy version {0} is not supported for repository {1}"
	 */
	int ERROR_UNSUPPORTED_LAYOUT_POLICY_VERSION = 6006;
	
	/**
	 * "Repository type {0} is not supported by the current system.
	 */
	int ERROR_UNSUPPORTED_REPOSITORY_TYPE =	6007;

	/**
	 * "Repository type version {0} is not supported for repository type {1} 
	 */
	int ERROR_UNSUPPORTED_REPOSITORY_TYPE_VERSION = 6008;
	
	/**
	 * "Repository location is not provided by the user for repository {0} 
	 */
	int ERROR_REPOSITORY_LOCATION_IS_NOT_PROVIDED = 6009;
	
	/**
	 * "Content element does not belongs to the repository. Action is prohibited for context element: {0}"
	 * This case also happen when content element or its repository has not been validated.
	 */
	int ERROR_CONTENT_ELEMENT_DOES_NOT_BELONG_TO_REPOSITORY = 6050;
	/**
	 * "Content element can't be added to repository {0}. See log for details. Context element: {1}"
	 */
	int ERROR_CONTENT_ELEMENT_CANT_BE_ADDED = 6051;
	
	/**
	 * "Content elements can't be saved to repository {0}. See log for more information. Context element: {1}"
	 * Use this error code as main status code if many exceptions happens while saving many content elements.
	 */
	int ERROR_CONTENT_ELEMENT_CANT_BE_SAVED = 6052;

	/**
	 * "IContent element can't be resolved through context: {0}.
	 */
	int ERROR_CONTENT_ELEMENT_CANT_BE_RESOLVED = 6053;

	/**
	 * The repository info does not match.
	 */
	int ERROR_REPOSITORY_INFO_DOES_NOT_MATCH = 6054;
	
	/**
	 * A download in progress failed.
	 */
	int ERROR_STATUS_DOWNLOAD_IN_PROGRESS_FAILED = 6100;

	
	/**
	 * Could not parse preferences
	 */
	int ERROR_STATUS_PREF_FORMAT_EXCEPTION = 6200;

	/**
	 * could not acquire file lock
	 */
	int ERROR_UNABLE_TO_ACQUIRE_FILE_LOCK = 6201;


}
