package com.ibm.cic.agent.core.api;

import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface to an agent profile. Profiles are added by the agent administrator or
 * system user and represent an install location or other IM concept.
 * 
 * @noimplement This interface is not intended to be implemented by clients. Clients should obtain
 *              implementations from the IM User Interface.
 */
public interface IProfile {

	/**
	 * The SELF_PROFILE_KIND identifies the internal profile that points to the Agent
	 * installation location.
	 */
	public static final String SELF_PROFILE_KIND = "self";

	/**
	 * A LICENSE_PROFILE is an Agent profile whose shared file system location contains shared
	 * licensing data for products installed by IBM Installation Manager. For example the codebase.db
	 * and configurationLocation/logs/install.bin.
	 */
	public static final String LICENSE_PROFILE_KIND = "license";
	/**
	 * A product profile is one directly installed by the Agent
	 */
	public static final String PRODUCT_PROFILE_KIND = "product";

	/**
	 * A profile with kind EXISTING_ECLIPSE_PROFILE_KIND will represent an existing eclipse IDE.
	 * Unlike an IAgentProfile which represents an Eclipse IDE installed by the IM profile, an
	 * IProfile with this id is in existence before the IM Engine is started.
	 * 
	 * @see #EXISTING_ECLIPSE_LOCATION
	 * @see #EXISTING_ECLIPSE_CONTEXT
	 */
	public static final String EXISTING_ECLIPSE_PROFILE_KIND = "existingEclipse";

	/**
	 * Kind for a profile that fits none of the named kinds.
	 */
	public static final String UNKNOWN_PROFILE_KIND = "unknown";

	/**
	 * For agent operations that require access to the shared application data directory - such as
	 * <i>Agent/eclipseCache</i> or <i>Agent/bundlePool</i> regardless of the how the -data parameter
	 * is used to start the Agent. This may be -D argument to the JVM.
	 */
	public static final String AGENT_APPDATA_LOCATION = "cic.appDataLocation"; //$NON-NLS-1$

	/**
	 * For profile of kind {@link #EXISTING_ECLIPSE_PROFILE_KIND}, this property stores the
	 * installation location of the Eclipse IDE. eclipseLocation is the filesystem directory that
	 * corresponds to location returned by "eclipse.home.location"
	 */
	public static final String EXISTING_ECLIPSE_LOCATION = "eclipseLocation"; //$NON-NLS-1$

	/**
	 * The value of the "eclipse.application" property for the eclipse location represented by this
	 * profile.
	 */
	public static final String EXISTING_ECLIPSE_CONTEXT = "eclipseContext";//$NON-NLS-1$

	/**
	 * A transient profile property that indicates the InstallPackagedJre operation has installed the
	 * packaged JRE for this Eclipse IDE
	 */
	public static final String INSTALL_PACKAGED_JRE_FOR_ECLIPSE_IDE = "install.packaged.jre.for.eclipse.ide"; //$NON-NLS-1$
	/**
	 * A profile data property prefix that indicates (near the end of the session) This profile has
	 * an eclipse install for jre 1.5/1.6 so no need to force InstallPackagedJre operation.
	 */
	public static final String EXISTING_JRE_FOR_ECLIPSE_IDE_PROPERTY_PREFIX = "existing.jre.for.eclipse.ide."; //$NON-NLS-1$
	/**
	 * Profile data keys describing an existing Eclipse IDE recorded for the profile.
	 */
	public static final String EXISTING_ECLIPSE_IDE_PLATFORM_VERSION = "existing.eclipse.ide.platform.version"; //$NON-NLS-1$
	/**
	 * Key for the id of the existing Eclipse product.
	 */
	public static final String EXISTING_ECLIPSEPRODUCT_ID = "existing.eclipseproduct.id";
	/**
	 * Key for the name of the existing Eclipse product.
	 */
	public static final String EXISTING_ECLIPSEPRODUCT_NAME = "existing.eclipseproduct.name";
	/**
	 * Key for the version of the existing Eclipse product.
	 */
	public static final String EXISTING_ECLIPSEPRODUCT_VERSION = "existing.eclipseproduct.version";

	/**
	 * Key for the profile's configuration location.
	 */
	public static final String CONFIG_LOCATION = "configLocation"; //$NON-NLS-1$

	/**
	 * Prefix for keys that hold user data.
	 */
	public static final String USER_DATA_PREFIX = "user."; //$NON-NLS-1$

	/**
	 * @return Profile ID
	 */
	public String getProfileId();

	/**
	 * @return profile kind
	 */
	public String getProfileKind();

	/**
	 * Sets a tag that is persisted between sessions. Can be used to indicate information about the
	 * profile.
	 * 
	 * @param key
	 *            cannot be null
	 * @param value
	 *            can be surrounded with whitespace
	 * @return previous value
	 * 
	 * @deprecated use {@link #setOfferingUserData(String, String, String)}
	 */
	@Deprecated
	public String setUserData(String key, String value);

	/**
	 * Sets a tag that is persisted between sessions. Can be used to indicate information about the
	 * profile.
	 * 
	 * @param key
	 *            cannot be null
	 * @param value
	 *            can be surrounded with whitespace
	 * @param offeringId
	 *            cannot be null
	 * @return previous value
	 */
	@Deprecated
	public String setOfferingUserData(String key, String value, String offeringId);

	/**
	 * Returns value set for this key
	 * 
	 * @param key
	 * @return value or null
	 */
	public String getUserData(String key);

	/**
	 * Returns value set for this key
	 * 
	 * @param key
	 * @param offeringId
	 * @return value or null
	 */
	public String getOfferingUserData(String key, String offeringId);

	/**
	 * Removes value from this profile data. If null is returned then no object associated with key
	 * was found (no value),, otherwise the Object Removed is returned.
	 * 
	 * @param key
	 */
	public String removeUserData(String key);

	/**
	 * Persists all values set in this profile to the profile registry file
	 * 
	 * @param monitor
	 */
	public IStatus saveUserData(IProgressMonitor monitor);

	/**
	 * @param key
	 *            to return.
	 * @return the value for this key
	 */
	public String getData(String key);

	/**
	 * @param key
	 *            to save
	 * @param value
	 *            to save for this key
	 */
	public IStatus setData(String key, String value);

	/** @return the install location */
	public String getInstallLocation();

	/**
	 * for a profile of type {@link #EXISTING_ECLIPSE_PROFILE_KIND} the return value will always be
	 * non-null;
	 * 
	 * @return value of property for this key, or null if not found
	 */
	public String getEclipseLocation();

	/**
	 * check if the eclipseLocation != null
	 * 
	 * @return boolean value indicating if eclipseLocation != null
	 */
	public boolean hasEclipseLocation();

	/**
	 * @param key
	 *            to find value for
	 * @param defaultValue
	 *            return if value could not be found for this key
	 * @return my config.ini or other property.
	 */
	public String getPropertyFromInstallContext(String key, String defaultValue);

	/** @return list of installed offerings in profile */
	public IOffering[] getInstalledOfferings();

	/** @return list of installed fixes in profile */
	public IFix[] getInstalledFixes();

	/** @return list of installed fixes in profile for this offering */
	public IFix[] getInstalledFixes(IOffering fixedOffering);

	/**
	 * @param id
	 *            to find for
	 * @return null if not found
	 */
	public IOffering findOffering(String id);

	/**
	 * @param oof
	 *            to check if it already installed into this profile
	 * @return true if installed and configured
	 */
	public boolean isInstalled(IOfferingOrFix oof);

	/** @return the backing value */
	public String getWS();

	/** @return the backing value */
	public String getOS();

	/** @return the backing value */
	public String getArch();

	/**
	 * @return true if the profile is configured to install 32bits only
	 */
	public boolean is32bit();

	/**
	 * @return true if the profile is configured to install 64bits only
	 */
	public boolean is64bit();

	/**
	 * @return true if the profile is configured to be portable (shared)
	 */
	public boolean isPortable();
}
