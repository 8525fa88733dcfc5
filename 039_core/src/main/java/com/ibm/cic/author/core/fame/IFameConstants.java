/*
 * Holds the parameter names, child keys and fixed values used to build the FMT parameter files.
 * Simple parameters hold a single value, while parent parameters group named child keys, declared
 * right below each parent. GenerateFameTemplatesOperation uses PARAM_FILE to point at the local
 * repository, filling in its local and external file-name children. It also checks
 * PARAM_TARGET_DIRECTORY and adds a default when it is absent.
 */
package com.ibm.cic.author.core.fame;

public interface IFameConstants {

	// Simple Parameters
	String PARAM_BRAND_NAME = "-brandName";
	String PARAM_GROUP_NAME = "-groupName";
	String PARAM_PRODUCT_NAME = "-productName";
	String PARAM_PRODUCT_SHORT_NAME = "-productShortName";
	String PARAM_PRODUCT_DISPLAY_NAME = "-productDisplayName";
	String PARAM_PRODUCT_FULL_NAME = "-productFullName";
	String PARAM_RELEASE_ALPHA_NAME = "-releaseAlphaName";
	String PARAM_RELEASE_NUMERIC_NAME = "-releaseNumericName";
	String PARAM_PRODUCT_COL_NAME = "-prodColName";
	String PARAM_PRODUCT_MEMBERS = "-productMembers";
	String PARAM_BRAND = "-brand";
	String PARAM_PRODUCT = "-product";
	String PARAM_TARGET_DIRECTORY = "-targetDirectory";
	String PARAM_FIX_ID = "-fixID";
	String PARAM_FAIL_NOTIFY = "-failNotify";
	String PARAM_WARNING_NOTIFY = "-warningNotify";
	String PARAM_SUCCESS_NOTIFY = "-successNotify";
	String PARAM_FIX_TYPE = "-fixType";
	String PARAM_FIX_ABSTRACT = "-fixAbstract";
	String PARAM_FIX_NAME = "-fixName";
	String PARAM_FIX_ID_QUALIFIER = "-fixIDQualifier";
	String PARAM_BASE_TYPE = "-baseType";
	String PARAM_EXPORT_ID = "-exportID";
	String PARAM_SUBMITTER = "-submitter";

	/**
	 * Collects simple parameter names as one group, so code can test or loop over them by kind
	 * instead of naming each constant.
	 */
	String[] SIMPLE_PARAM_LIST = {IFameConstants.PARAM_BRAND_NAME, IFameConstants.PARAM_GROUP_NAME, IFameConstants.PARAM_PRODUCT_NAME,
			IFameConstants.PARAM_PRODUCT_SHORT_NAME, IFameConstants.PARAM_PRODUCT_DISPLAY_NAME, IFameConstants.PARAM_PRODUCT_FULL_NAME,
			IFameConstants.PARAM_RELEASE_ALPHA_NAME, IFameConstants.PARAM_RELEASE_NUMERIC_NAME, IFameConstants.PARAM_PRODUCT_COL_NAME,
			IFameConstants.PARAM_PRODUCT_MEMBERS, IFameConstants.PARAM_BRAND, IFameConstants.PARAM_PRODUCT,
			IFameConstants.PARAM_TARGET_DIRECTORY, IFameConstants.PARAM_FIX_ID, IFameConstants.PARAM_FAIL_NOTIFY,
			IFameConstants.PARAM_WARNING_NOTIFY, IFameConstants.PARAM_SUCCESS_NOTIFY, IFameConstants.PARAM_FIX_TYPE,
			IFameConstants.PARAM_FIX_ABSTRACT, IFameConstants.PARAM_FIX_NAME, IFameConstants.PARAM_FIX_ID_QUALIFIER,
			IFameConstants.PARAM_BASE_TYPE, IFameConstants.PARAM_SUBMITTER};
		
	// Parent Parameters
	String PARAM_PLATFORM = "-platform";
	/**
	 * Dashless names like these are child keys, looked up inside their parent parameter rather
	 * than among the top-level parameters.
	 */
	String PLATFORM_PLATFORM_NAME = "platformName";
	String PLATFORM_SUPPORTED = "supported";

	String PARAM_PRODUCT_INFO = "-productInfo";
	String PRODUCT_INFO_CAPILANO_OFFERING_ID = "capilano.offeringID";
	String PRODUCT_INFO_CAPILANO_INCLUDE_BASE_WITH_SERVICE = "capilano.includeBaseWithService";
	String PRODUCT_INFO_LICENSE_REQUIRED = "licenseRequired";
	String PRODUCT_INFO_LICENSE_ID = "licenseID";
	String PRODUCT_INFO_FIXABLE_OR_SELECTABLE = "fixcentral/selectable";

	String PARAM_RELEASE_INFO = "-releaseInfo";
	String RELEASE_INFO_CAPILANO_VERSION = "capilano.version";
	String RELEASE_INFO_CAPILANO_MAJOR_UPDATE = "capilano.majorUpdate";
	String RELEASE_INFO_CAPILANO_PRODUCT_RELEASE_COLLECTION = "capilano.productReleaseCollection";

	String PARAM_TARGET_INFO = "-targetInfo";
	String TARGET_INFO_OPSYS = "opSys";
	String TARGET_INFO_OPSYSRELEASE = "opSysRelease";

	String PARAM_SOURCE_RELEASE = "-sourceRelease";
	/**
	 * These strings equal the target release child keys, so the two sets are told apart only by
	 * the parent, -sourceRelease or -targetRelease, that they sit under.
	 */
	String SOURCE_RELEASE_ALPHA_RELEASE = "alphaRelease";
	String SOURCE_RELEASE_NUMERIC_RELEASE = "numericRelease";

	String PARAM_TARGET_RELEASE = "-targetRelease";
	String TARGET_RELEASE_ALPHA_RELEASE = "alphaRelease";
	String TARGET_RELEASE_NUMERIC_RELEASE = "numericRelease";

	String PARAM_FILE = "-file";
	String FILE_FMT_PROCESS = "FMTProcess";
	String FILE_FILE_LABEL = "fileLabel";
	/**
	 * When -file is absent, or has neither of these children, execute sets both from the local
	 * repository. For example, a repository at /work/repo gives /work/repo here and repo as the
	 * external name.
	 */
	String FILE_LOCAL_FILE_NAME = "localFileName";
	String FILE_EXTERNAL_FILE_NAME = "externalFileName";
	String FILE_DESCRIPTION = "description";

	String PARAM_ENTITLEMENT = "-entitlement";
	String ENTITLEMENT_AVS_GROUP_NAME = "AVSGroupName";
	String ENTITLEMENT_AVS_GROUP_ADMIN = "AVSGroupAdmin";

	/**
	 * Collects parent parameter names, whose values carry child key and value pairs rather than
	 * one string.
	 */
	String[] PARENT_PARAM_LIST = {IFameConstants.PARAM_PLATFORM, IFameConstants.PARAM_PRODUCT_INFO,
			IFameConstants.PARAM_RELEASE_INFO, IFameConstants.PARAM_TARGET_INFO, IFameConstants.PARAM_SOURCE_RELEASE,
			IFameConstants.PARAM_TARGET_RELEASE, IFameConstants.PARAM_FILE};
		
	// Constants
	String FIX_TYPE_REFRESH_PACK = "refresh pack";
	String FIX_TYPE_ACTIVATION_PACK = "Activation pack";
	String FIX_TYPE_FIX_PACK = "fix pack";
	String FIX_TYPE_INTERIM_FIX = "interim fix";

	String BASE_TYPE_BASE_UPDATE = "base update";
	/**
	 * Single-letter values standing for true and false.
	 */
	String TRUE = "T";
	String FALSE = "F";

	String INFOTYPE = "infoType";
	String INFOVALUE = "infoValue";

	String CAPILANO_PROD_COL_NAME = "ibm/capilano";
	String ERROR = "ERROR";
}
