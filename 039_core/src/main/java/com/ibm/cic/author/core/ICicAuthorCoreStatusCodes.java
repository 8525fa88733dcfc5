package com.ibm.cic.author.core;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;

/**
 * Status codes for this plug-in, grouped by operation in blocks of ten: 7000 artifact size, 7010s
 * fix creation, 7020s offering copy, 7030 pruned offering, 7050s fix validation on ISEs and
 * assemblies, and 7070s master setup directory. Add a new code inside its group's block. The codes
 * are int compile-time constants, so Java copies them into calling classes; renumbering one only
 * takes effect in callers after they are recompiled. The nls suppression covers Eclipse's warnings
 * about non-externalized string literals in this type.
 */
@SuppressWarnings("nls")
public interface ICicAuthorCoreStatusCodes {
	/**
	 * Unlike the codes, this is not a compile-time constant. It is computed once, by calling the
	 * plug-in class, when this interface is first initialized, and callers read the field at run
	 * time rather than copying its value. Reading it therefore loads CicAuthorCorePlugin, so that
	 * class must be loadable wherever this field is used.
	 */
	public static final String PLUGIN_ID = CicAuthorCorePlugin.getPluginId();

	
	
	/**
	 * Warning for user: size of artifact has been different from what was computed previously.
	 * Any bundles created with outdated sizes may not install (or could install and then create problems).
	 * 
	 * Substitution string 1: id of shareable entity
	 */
	public static final int WARNING_STATUS_CODE_UPDATED_ARTIFACT_DOWNLOADSIZE = 7000;
	
	
	
	//Create Fix Operation Messages
	/**
	 * When creating a fix, the base and target offering have the same ID and version.
	 * They should be different. 
	 * 
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int CREATE_FIX_PARAM_INVALID_BASE_TARGET_ID_NOT_SAME = 7010;
	
	/**
	 * When creating a fix, the base and target offering do not have the ID prefix: 
	 * ID of base must be a prefix of the update's ID.
	 * For exampe, base ID = com.ibm.base could have update ID = com.ibm.base.300. 
	 * 
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int CREATE_FIX_PARAM_INVALID_BASE_ID_NOT_PREFIX = 7011;

	/**
	 * When creating a fix, couldn't find the template for the fix (the base offering)
	 * 
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int CREATE_FIX_CANT_FIND_FIX_TEMPLATE = 7012;

	/**
	 * When creating a fix, couldn't find the offering that identifies how the fix is to be constructed 
	 * 
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int CREATE_FIX_CANT_FIND_FIX_BASE_OFFERING = 7013;

	/**
	 * When creating a fix, couldn't find the target offering that is the result of the fix operation 
	 * 
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int CREATE_FIX_CANT_FIND_TARGET_OFFERING = 7014;
	
	/**
	 * When creating from template a fix or target offering, couldn't find the ise
	 * 
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int CREATE_FIX_FROM_TEMPLATE_ISE_UNRESOLVED = 7015;

	/**
	 * Warning: for the id shown, the update IU has changed. Should use selective fix instead.
	 */
	public static final int FIX_ARTIFACT_COLLECTOR_WARNING_IU_HAS_CHANGED = 7016;

	public static final int CREATE_FIX_AMBIGUOUS_BASE_OFFERING = 7017;
	public static final int CREATE_FIX_FROM_TEMPLATE_ISUF_UNRESOLVED = 7017;

	
	/**
	 * When copying offering based on defn on another computer, couldn't find base offering that supposedly differs from custom offering.
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int COPY_OFFERING_OP_CANT_FIND_BASE_OFFERING = 7020;
	
	/**
	 * When copying offering based on defn on another computer, couldn't find custom offering that supposedly differs from base offering
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int COPY_OFFERING_OP_CANT_FIND_UPDATE_OFFERING = 7021;

	/**
	 * When copying offering based on defn on another computer, couldn't find custom offering or offering that supposedly differs from base offering
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int COPY_OFFERING_OP_CANT_FIND_OFFERING_OR_UPDATE = 7022;

	/**
	 * When copying custom offering, determine artifacts failed
	 */
	public static final int COPY_OFFERING_OP_FAILED_TO_DETERMINE_ARTIFACTS = 7023;

	/**
	 * When copying custom offering, determine artifacts failed, unknown method used to determine artifacts.
	 * Suggestion: change this atom to use non simple determine artifact method
	 */
	public static final int COPY_OFFERING_OP_UNKNOWN_METHOD_TO_DETERMINE_ARTIFACTS = 7024;

	/**
	 * When copying custom offering, can't find fix corresponding to base/update offering
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int COPY_OFFERING_OP_CANT_FIND_FIX = 7025;

	/**
	 * When copying custom offering, can't find fix base or update offering corresponding to that fix
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *  3 - fix ID
	 */
	public static final int COPY_OFFERING_OP_CANT_FIND_BASE_OR_UPDATE_OFFERING = 7026;

	
	/**
	 * When copying custom offering, offering was pruned
	 * Substitution Parameters:
	 *  1 - ID
	 *  2 - version
	 *   
	 */
	public static final int PRUNED_OFFERING_EXCEPTION = 7030;

	
	
	/**
	 * Fix Ops on Ises not supported. Here we're trying to add an assembly to an ISE.
	 */
	public static final int COMPUTE_FIX_SES_VALIDATE_ADD_ASSEMBLY_NOT_SUPPORTED = 7050;

	/**
	 * Fix Ops on Ises not supported. Here we're trying to change an ISE selector from a shareable entity to an assembly.
	 */
	public static final int COMPUTE_FIX_SES_VALIDATE_CHANGE__SE_TO_ASSEMBLY_NOT_SUPPORTED = 7051;

	/**
	 * Fix Ops on assemblies not supported. Here we're trying to add a selector to the assembly.
	 */
	public static final int COMPUTE_FIX_SES_VALIDATE_ASSEMBLY_ADD_SELECTOR_NOT_SUPPORTED = 7053;
	
	/**
	 * Fix Ops on assemblies not supported. Here we're trying to modify the selector on the assembly or its child components.
	 */
	public static final int COMPUTE_FIX_SES_VALIDATE_ASSEMBLY_SELECTOR_CHANGE_NOT_SUPPORTED = 7054;

	/**
	 * Fix Ops on assemblies not supported. Here we're trying add an ISE to the assembly.
	 */
	public static final int COMPUTE_FIX_SES_VALIDATE_ASSEMBLY_ADD_ISE_NOT_SUPPORTED = 7055;
	
	/**
	 * Fix Ops on assemblies not supported. Here we're trying modify the ISE selcetor deeper than level 1 in the assembly. 
	 */
	public static final int COMPUTE_FIX_SES_VALIDATE_ASSEMBLY_ISE_SELECTOR_CHANGE_NOT_SUPPORTED = 7056;


	/**
	 * The master setup directory creator couldn't find the required parameters. They should have URIs.
	 */
	public static final int CREATE_MASTER_SETUP_DISK_PROBLEMS_WITH_PARAMTERS = 7070;
	/**
	 * The master setup directory creator couldn't find the required parameters. The quality of service parameter is missing.
	 */
	public static final int CREATE_MASTER_SETUP_DISK_ERROR_REQUIRED_PARAM_MISSING = 7071;
	/**
	 * The master setup directory creator skipped a repository.
	 */
	public static final int CREATE_MASTER_SETUP_DISK_SKIPPED_REPO = 7072;
	/**
	 * The master setup directory creator couldn't access a repository. 
	 */
	public static final int CREATE_MASTER_SETUP_DISK_CANT_ACCESS_REPO = 7073;
	/**
	 * The master setup directory creator didn't copy any artifacts.
	 */
	public static final int CREATE_MASTER_SETUP_DISK_WARNING_NO_PACKAGES_COPIED = 7074;
	
}
