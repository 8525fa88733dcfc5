/*
 * Holds the localized message strings for this package and the helpers that format them with
 * repository and artifact names. The static initializer fills every public static String field
 * from the properties bundle, matching keys to field names. Each getLocalizedMessage helper picks
 * one key from an array according to which names are known, then binds the chosen arguments into
 * that pattern. Callers must therefore pass the keys ordered from the plainest variant to the
 * fullest.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.utils.UserNames;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file, whose keys must match the field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.cic.common.core.artifactrepo.impl.messages"; //$NON-NLS-1$
	public static String ContentInfoUtil_Content_Differs;
	public static String ContentInfoUtil_Digest_Differs;
	public static String ContentInfoUtil_No_Digests_To_Validate;
	public static String ContentInfoUtil_Size_Differs;
	public static String get_artifact_locator_failed;
	public static String get_artifact_files_failed;
	public static String get_artifact_files_failed_multistatus;
	public static String get_locator_with_unexploded_requested_stored_exploded;
	public static String get_locator_with_exploded_requested_stored_unexploded;
	public static String exist_check_failed;
	public static String artifact_does_not_exist;
	public static String artifact_does_not_exist_in_repo;
	public static String couldnt_determine_target_location;
	public static String add_artifact_failed;
	public static String add_artifact_failed_to_repo;
	public static String remove_artifact_failed;
	public static String delete_file_failed;
	public static String task_simple_get_artifact;
	public static String task_remove_artifact;
	public static String digests_unequal;
	public static String task_computing_digests;
	public static String digest_validation_no_digest_available;
	public static String digest_validation_warning_only_download_integrity_checked;

	
	public static String error_get_artifact_file_failed;
	public static String AbstractDownload_downloadToFile;
	public static String AbstractContentLocator_downloadLocator;
	public static String no_download_handler_available;
	public static String exception;
	public static String locator_does_not_exists;
	public static String locator_does_not_exists_with_location;
	public static String locator_does_not_exists_in;
	public static String locator_does_not_exists_in_with_location;

	public static String ArtifactTocParser_error_at_line;
	public static String ArtifactTocParser_error_at_line_column;
	public static String ArtifactTocParser_error_at_name_line;
	public static String ArtifactTocParser_error_at_name_line_column;
	public static String ArtifactTocParser_incompatible_version;
	public static String ArtifactListParser_Error_Parsing_Artifact_List;
	public static String ArtifactListParser_incompatible_version;
	public static String artifact_toc_user_string;
	public static String get_category_contents_failed;
	public static String category_user_string;
	public static String create_artifact_toc_failed;
	public static String read_artifact_toc_failed;
	public static String update_artifact_toc_failed;
	public static String Util_class_for_extension_point_does_not_implement;
	public static String Util_failed_to_create_executable_extension;
	public static String Util_more_than_one_extension_for;
	public static String pre_download_validation_failed;

	public static String digest_validation_exception;
	public static String download_validation_failed_expected_vs_downloaded;
	public static String download_validation_failed_locator_vs_downloaded;
	
	public static String ArtifactOperationRecord_results;
	public static String ArtifactOperationRecord_results_not_found;
	public static String add_artifact_error_when_checking_for_existing_target;
	public static String digest_validation_expected_digest_mismatch;
	public static String digest_validation_locator_digest_mismatch;
	public static String add_artifact_exist_target_digest_issue;
	
	public static String add_artifact;
	public static String add_artifact_with_location;
	public static String add_artifact_to_repo;
	public static String add_artifact_to_repo_with_location;
	public static String add_artifact_exist_target_has_missing_digests;
	public static String add_artifact_exist_target_missing_size;
	public static String get_shortname_failed;
	public static String get_shortname_toc_failed;	
	public static String add_artifacts_failed;
	public static String AssignArtifacts_Artifact_Not_Found;
	public static String AssignArtifacts_Artifact_Not_Found_No_Source_Repositories;

	
	
	/**
	 * With an artifact, the artifact's user string becomes the logical name and the locator still
	 * supplies the system name. Without one, the locator's names are used as they are. The locator
	 * must not be null in either case.
	 */
	public static UserNames getUserNames(IArtifact artifact, IContentLocator locator) {
		if (artifact != null) {
			return new UserNames(artifact.toUserString(), locator.getUserNames().getPureSystemName());
		}
		return locator.getUserNames();
	}

	
	/**
	 * Expects four keys: 0 for the name only, 1 for the name with its system name, 2 for the name
	 * in a repository, and 3 for both names in a repository. Example: a null repoNames and a
	 * locator whose system name differs from its logical name choose key 1 with arguments
	 * {logical, system}. locNames must not be null.
	 */
	public static String getLocalizedMessage(UserNames repoNames, UserNames locNames, String[] keys) {
		String context = repoNames != null ? repoNames.getPureSystemName() : null;
		Object[] args;
		int index;
		if (context == null) {
			if (locNames.hasDistinctSystemName()) {
				args = new Object[] { locNames.getLogicalName(), locNames.getSystemName() };
				index = 1; // complete name
			} else {
				args = new Object[] { locNames.getLogicalName() };
				index = 0; // name only
			}
		} else {
			if (locNames.hasDistinctSystemName()) {
				args = new Object[] { locNames.getLogicalName(), locNames.getSystemName(), context };
				index = 3; // complete name in repo
			} else {
				args = new Object[] { locNames.getLogicalName(), context };
				index = 2; // name in repo
			}
		}
		// bind fills {0}, {1} and {2} in the chosen pattern with the args in order.
		String msg = Messages.bind(keys[index], args);
		return msg;
	}
	/**
	 * A two-key variant for a plain artifact string. Key 0 is used when no repository system name
	 * is known; key 1 adds the repository name as the second argument.
	 */
	public static String getLocalizedMessage(UserNames repoNames, String artifact, String[] keys) {
		String context = repoNames != null ? repoNames.getPureSystemName() : null;
		Object[] args;
		int index;
		if (context == null) {
			args = new Object[] { artifact };
			index = 0; // name only
		} else {
			args = new Object[] { artifact, context };
			index = 1; // name in repo
		}
		String msg = Messages.bind(keys[index], args);
		return msg;
	}
	/**
	 * A two-key variant for one set of names. Key 1 adds the pure system name when there is one,
	 * and key 0 uses the logical name alone.
	 */
	public static String getLocalizedMessage(UserNames names, String[] keys) {
		String sysName = names.getPureSystemName();
		Object[] args;
		int index;
		if (sysName == null) {
			args = new Object[] { names.getLogicalName() };
			index = 0;
		} else {
			args = new Object[] { names.getLogicalName(), sysName };
			index = 1;
		}
		String msg = Messages.bind(keys[index], args);
		return msg;
	}

	static {
		// Runs when the class is initialized and assigns each field its text from the bundle.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
