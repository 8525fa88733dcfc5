package com.ibm.cic.common.core.model;

/**
 * Property keys read from an offering's properties. The OFFERING_TYPE_* values are the values
 * expected under OFFERING_TYPE, and PROFILE_SHARE_DEFAULT is the string value used when
 * PROFILE_SHARE is absent.
 */
public interface IOfferingProperties extends IOfferingFixProperties {

	String DEFAULT_PROFILE = "default.profile"; //$NON-NLS-1$
	String DEFAULT_INSTALL_LOCATION_WIN32 = "default.location.win32"; //$NON-NLS-1$
	String DEFAULT_INSTALL_LOCATION_LINUX = "default.location.linux"; //$NON-NLS-1$
	String DEFAULT_COMMON_LOCATION_WIN32 = "default.commonlocation.win32"; //$NON-NLS-1$
	String DEFAULT_COMMON_LOCATION_LINUX = "default.commonlocation.linux"; //$NON-NLS-1$
	/**
	 * Path length limits come in separate keys for win32 and linux, for both the install and cache
	 * locations.
	 */
	String MAX_INSTALL_LOCATION_PATH_LENGTH_WIN32 = "maxInstallLocationPathLength.win32"; //$NON-NLS-1$
	String MAX_INSTALL_LOCATION_PATH_LENGTH_LINUX = "maxInstallLocationPathLength.linux"; //$NON-NLS-1$
	String MAX_CACHE_LOCATION_PATH_LENGTH_WIN32 = "maxCacheLocationPathLength.win32"; //$NON-NLS-1$
	String MAX_CACHE_LOCATION_PATH_LENGTH_LINUX = "maxCacheLocationPathLength.linux"; //$NON-NLS-1$
	String OS = "os"; //$NON-NLS-1$
	String WS = "ws"; //$NON-NLS-1$
	String ARCH = "arch"; //$NON-NLS-1$
	String OFFERING_TYPE = "offering.type"; //$NON-NLS-1$
	String OFFERING_TYPE_ORIGINAL = "original";//$NON-NLS-1$
	String OFFERING_TYPE_CUSTOM = "custom";//$NON-NLS-1$
	String OFFERING_TYPE_PEK = "pek";//$NON-NLS-1$
	String OFFERING_LINEAGE = "offering.custom.lineage";//$NON-NLS-1$
	String OFFERING_MODIFIABLE = "offering.custom.modifiable";//$NON-NLS-1$
	String OFFERING_COMMENT = "offering.custom.comment";//$NON-NLS-1$
	String LOCALE_LANGUAGES = "localeLanguages";//$NON-NLS-1$
	String PROFILE_SHARE = "profileShare";//$NON-NLS-1$
	String PROFILE_SHARE_DEFAULT = "false"; //$NON-NLS-1$
	String SERVICE_REPOSITORIES = "offering.service.repositories";//$NON-NLS-1$
	String EXTENSION_DEPENDENCIES_HINT = "offering.dependencies.hint";//$NON-NLS-1$
	
	/**
	 * The key used for indicating whether the offering is packaged with a JRE
	 * for use by the Eclipse IDE.
	 */
	String PACKAGED_JRE_FOR_ECLIPSE_IDE = "packaged.jre.for.eclipse.ide"; //$NON-NLS-1$
	
	/**
	 * The key used for indicating the minimum level of Eclipse IDE product
	 * capable of using this offering.
	 */
	String MINIMUM_ECLIPSE_IDE_PLATFORM_VERSION = "minimum.eclipse.ide.platform.version"; //$NON-NLS-1$
	
	/**
	 * The key used for indicating a list of Eclipse IDE features that must be 
	 * present prior to installing this offering.
	 */
	String ECLIPSE_IDE_PRODUCT_ID_FILTERS = "eclipse.ide.product.id.filters"; //$NON-NLS-1$
	
}
