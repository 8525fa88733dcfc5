/*
 * Declares the core's preference keys. Each PreferenceTag pairs a persisted key string with a
 * label and description from Messages, a type bit flag and an array of child tags. Tags compare
 * and hash by key alone, so a tag built at runtime matches a constant that has the same key.
 * ComposedPreferenceTag builds its key lazily by joining segments with '.', which lets a per-item
 * setting be addressed under a parent key; OfferingDetails fixes that parent to
 * INCLUDED_OFFERINGS. ProxyPreferences builds per-protocol proxy keys on demand and caches their
 * tags in a static map.
 */
package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.internal.Messages;
import com.ibm.cic.common.downloads.ProxyProtocol;

import java.util.HashMap;

/**
 * Preferences are settings that can be changed from defaults, either persisted across sessions or 
 * dynamically.
 */
public interface ICicPreferenceConstants
{
	public static final String PREFERENCES_FILE_EXTENSION = ".prefs";
	/**
	 * Used by OfferingDetails as the placeholder middle segment until setOffering supplies the
	 * real offering.
	 */
	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Immutable except for m_key, which ComposedPreferenceTag resets to null and rebuilds;
	 * identity for equals and hashCode is the key string only.
	 */
	public static class PreferenceTag {
		
		/**
		 * Protected so the composed subclass can clear it to force the key to be rebuilt from its
		 * segments.
		 */
		protected String m_key;
		private String m_label;
		private String m_description;
		/**
		 * Bit flags rather than an enumeration, so isBoolean tests one bit; a type of 0x3 would
		 * carry both the string and the boolean bits.
		 */
		private int m_type;
		/**
		 * Child tags whose keys are meant to sit under this tag's key through
		 * ComposedPreferenceTag; the accessor hands out this same array, not a copy.
		 */
		public final PreferenceTag[] m_subPrefs;
		
		static final int PREF_TYPE_STRING = 0x1;
		static final int PREF_TYPE_BOOLEAN = 0x2;
		
		static final char KEY_SEPARATOR = '.';

		public PreferenceTag(String key, String label, String description, int type, PreferenceTag[] subPrefs) {
			m_key = key;
			m_label = label; 
			m_description = description;
			m_type= type;
			m_subPrefs= subPrefs;           
		}
		
		public PreferenceTag(String key, String label, String description, int type) {
			// Gives an empty array rather than null, so callers can loop over subPrefs() without a
			// null check when this constructor is used.
			this(key,label,description,type,new PreferenceTag[0]);
		}

		public PreferenceTag(String key, String label, String description) {
			// Defaults to a string-typed preference with no children.
			this(key, label, description, PREF_TYPE_STRING);
		}

		public String key() {
			return m_key;
		}
		
		public int type() {
			return m_type;
		}

		public String label() {
			return m_label;
		}
		
		public PreferenceTag[] subPrefs() {
			return m_subPrefs;
		}

		/**
		 * @return Returns the description.
		 */
		public String description() {
			return m_description;
		}
		
		public boolean isBoolean() {
			// Masks the boolean bit, so the result ignores any other bits set in the type.
			if ((m_type & PREF_TYPE_BOOLEAN) != 0)
				return true;
			else
				return false;
		}
		
		/**
		 * True when the preference goes into a recorded response file; a password never does.
		 */
		public boolean isNeedRecord() {
			// Goes through equals, so any tag whose key matches the password key, including one
			// created elsewhere, is excluded.
			return !equals(PREF_PWD);
		}

		@Override
		public String toString() {
			// For a composed tag this triggers the lazy key build.
			return key();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this==obj)
				return true;
			if (obj instanceof PreferenceTag) {
				// A ComposedPreferenceTag can equal a plain PreferenceTag when their keys are the
				// same string.
				return key().equals(((PreferenceTag)obj).key());
			}
			else 
				return false;
		}

		@Override
		public int hashCode() {
			String key= key();
			// A null key hashes to 0, which keeps hashCode consistent with a tag that has not yet
			// been given a key.
			return key == null ? 0 : key.hashCode();
		}

	}
	
	/**
	 * Passes null as the key to the superclass and keeps the segments in m_keys; key() joins them
	 * on first use and again after each replaceKey.
	 */
	static public class ComposedPreferenceTag extends PreferenceTag {
		
		/**
		 * Held by reference; the segment-array constructor stores the caller's array, so a later
		 * replaceKey also writes into that array.
		 */
		protected String [] m_keys= null;
		
		public ComposedPreferenceTag(String[] a_keys, String a_label, String description, int a_type, PreferenceTag [] subPrefs) {
			super(null, a_label, description, a_type, subPrefs);
			m_keys= a_keys;
		}
		
		public ComposedPreferenceTag(PreferenceTag superTag, String superTagVal, PreferenceTag SubTagtag) {
			// Builds a fresh three-segment array [parent key, value, child key] and copies the
			// child's label, description, type and subPrefs. For example, INCLUDED_OFFERINGS with
			// value "x" and OFFERING_VERSION_RANGE yields
			// "com.ibm.cic.common.core.preferences.allowedOfferings.x.OfferingVersionRange".
			this(new String[]{superTag.key(), superTagVal, SubTagtag.key()}, SubTagtag.label(), SubTagtag.description(), SubTagtag.type(), SubTagtag.subPrefs());  
		}
		
		private String constructKey(String[] keys) {
			StringBuffer sb= new StringBuffer();
			// Adds the separator only between segments, so {"a","b","c"} becomes "a.b.c" with no
			// trailing dot; an empty segment still gets its separators, so {"a","","c"} gives
			// "a..c".
			for (int i= 0; i < keys.length; i++) {
				sb.append(keys[i]);
				if (i < (keys.length-1))
					sb.append(KEY_SEPARATOR);
			}
			return sb.toString();
		}
		
		@Override
		public String key() {
			// Cached after the first build; a non-null m_key is returned without looking at m_keys
			// again.
			if (m_key == null) {
				m_key = constructKey(m_keys);
			}
			return super.key();
		}
		
		public PreferenceTag replaceKey(int index, String key) {
			// An index at or past the segment count is ignored, and an unchanged value keeps the
			// cached key. The new key must be non-null because equals is called on it.
			if ((index < m_keys.length) && !(key.equals(m_keys[index]))) {
				m_keys[index]= key;
				// The key, and with it equals and hashCode, changes here, so a tag already stored
				// in a hashed collection should not be passed to this method.
				m_key= null; // cause key to be lazy evaluated
			}
			// Returns this for chaining, as OfferingDetails.setOffering does.
			return this;	
		}
	
	}
	
	/**
	 * Addresses one child setting of one offering under INCLUDED_OFFERINGS; until setOffering is
	 * called the key has an empty middle segment, giving
	 * "...allowedOfferings..OfferingVersionRange".
	 */
	public static class OfferingDetails extends ComposedPreferenceTag {
		
		public OfferingDetails(PreferenceTag tag) {
			super(INCLUDED_OFFERINGS, EMPTY_STRING, tag);
		}
		
		public OfferingDetails setOffering(String of) {
			// Index 1 is the middle segment that the three-segment composed constructor fills with
			// the value.
			replaceKey(1,of);
			return this;
		}
	}
	
	/**
	 * These two children must be declared before INCLUDED_OFFERINGS: interface fields initialize
	 * in textual order, so a later declaration would leave null entries in its subPrefs array.
	 */
	public final static PreferenceTag OFFERING_VERSION_RANGE= new PreferenceTag("OfferingVersionRange", Messages.Prefs_OfferingVersionRangeLabel, Messages.Prefs_OfferingVersionRangeDesc); //$NON-NLS-1$
	public final static PreferenceTag OFFERING_AUTO_UPDATE= new PreferenceTag("OfferingAutoUpdate", Messages.Prefs_OfferingAutoUpdateLabel, Messages.Prefs_OfferingAutoUpdateDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag INCLUDED_OFFERINGS= new PreferenceTag("com.ibm.cic.common.core.preferences.allowedOfferings", Messages.Prefs_IncludedOfferingsLabel, Messages.Prefs_IncludedOfferingsDesc, PreferenceTag.PREF_TYPE_STRING, new PreferenceTag[]{OFFERING_VERSION_RANGE, OFFERING_AUTO_UPDATE}); //$NON-NLS-1$
	public static final PreferenceTag CONFIG_LOCATION= new PreferenceTag("com.ibm.cic.common.core.preferences.configLocation", Messages.Prefs_ConfigLocationLabel, Messages.Prefs_ConfigLocationDesc); //$NON-NLS-1$	
	/**
	 * Declared ahead of REPOSITORY_LOCATIONS for the same reason: they become its subPrefs.
	 */
	public final static PreferenceTag REPOSITORY_SPECIAL_SETTINGS= new PreferenceTag("RepositorySpecialSettings", Messages.Prefs_RepositorySpecialSettingsLabel, Messages.Prefs_RepositorySpecialSettingsDesc); //$NON-NLS-1$
	public final static PreferenceTag REPOSITORY_IS_OPEN= new PreferenceTag("RepositoryIsOpen", Messages.Prefs_RepositoryIsOpenLabel, Messages.Prefs_RepositoryIsOpenDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag REPOSITORY_LOCATIONS= new PreferenceTag("com.ibm.cic.common.core.preferences.repositoryLocations", Messages.Prefs_RepositoryLocationsLabel, Messages.Prefs_RepositoryLocationsDesc, PreferenceTag.PREF_TYPE_STRING, new PreferenceTag[]{REPOSITORY_SPECIAL_SETTINGS, REPOSITORY_IS_OPEN}); //$NON-NLS-1$
	public static final PreferenceTag SERVICE_REPOSITORY_MAP= new PreferenceTag("SERVICE_REPOSITORY_MAP", Messages.Prefs_ServiceRepositoryMapLabel, Messages.Prefs_ServiceRepositoryMapDesc); //$NON-NLS-1$
	public static final PreferenceTag ECLIPSE_CACHE_LOCATION= new PreferenceTag("com.ibm.cic.common.core.preferences.eclipseCache", Messages.Prefs_EclipseCacheLocationLabel, Messages.Prefs_EclipseCacheLocationDesc); //$NON-NLS-1$
	public static final PreferenceTag INSTALL_REGISTRY_LOCATION= new PreferenceTag("com.ibm.cic.common.core.preferences.installRegistry", Messages.Prefs_InstallRegistryLocationLabel, Messages.Prefs_InstallRegistryLocationDesc); //$NON-NLS-1$
	public final static PreferenceTag LOG_LOCATION  = new PreferenceTag("com.ibm.cic.common.core.preferences.logLocation", 	Messages.Prefs_LogLocationLabel, Messages.Prefs_LogLocationDesc); //$NON-NLS-1$
	public static final PreferenceTag DEFAULT_PROFILE= new PreferenceTag("com.ibm.cic.common.core.preferences.defaultProfile", 	Messages.Prefs_DefaultProfileLocationLabel, Messages.Prefs_DefaultProfileLocationDesc); //$NON-NLS-1$
	public static final PreferenceTag CONNECT_TIMEOUT= new PreferenceTag("com.ibm.cic.common.core.preferences.connectTimeout", Messages.Prefs_ConnectTimeoutLabel, Messages.Prefs_ConnectTimeoutDesc); //$NON-NLS-1$
	public static final PreferenceTag READ_TIMEOUT= new PreferenceTag("com.ibm.cic.common.core.preferences.readTimeout", Messages.Prefs_ReadTimeoutLabel, Messages.Prefs_ReadTimeoutDesc); //$NON-NLS-1$
	public static final PreferenceTag DOWNLOAD_AUTO_RETRY_COUNT= new PreferenceTag("com.ibm.cic.common.core.preferences.downloadAutoRetryCount", Messages.Prefs_DownloadAutoRetryCountLabel, Messages.Prefs_DownloadAutoRetryCountDesc); //$NON-NLS-1$
	public final static  PreferenceTag USE_SERVICE_REPOSITORIES= new PreferenceTag("offering.service.repositories.areUsed", "Messages.Prefs_OfferingServiceRepositoriesIsUsedLabel", "Messages.Prefs_OfferingServiceRepositoriesIsUsedDesc", PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	
	public final static PreferenceTag PREF_USE_AUTHENTICATION= new PreferenceTag("com.ibm.cic.common.core.pref.useAuthentication", Messages.PrefsPrefs_UseAuthenticationLabel, Messages.PrefsPrefs_UseAuthenticationDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$  	
	public final static PreferenceTag PREF_ID= new PreferenceTag("com.ibm.cic.common.core.pref.id", Messages.PrefsPrefs_IdLabel, Messages.PrefsPrefs_IdDesc); //$NON-NLS-1$
	/**
	 * isNeedRecord compares against this tag to keep its value out of recorded files.
	 */
	public final static PreferenceTag PREF_PWD= new PreferenceTag("com.ibm.cic.common.core.pref.password", Messages.PrefsPrefs_PwdLabel, Messages.PrefsPrefs_PwdDesc); //$NON-NLS-1$
	public final static PreferenceTag PREF_HOST= new PreferenceTag("com.ibm.cic.common.core.pref.host", Messages.PrefsPrefs_HostLabel, Messages.PrefsPrefs_HostDesc); //$NON-NLS-1$
	public final static PreferenceTag PREF_LOCATION= new PreferenceTag("REMOTE_PREF_LOCATION", Messages.PrefsPrefs_LocationLabel, Messages.PrefsPrefs_LocationDesc); //$NON-NLS-1$
	public final static PreferenceTag PREF_LICENSE_POLICY_LOCATION= new PreferenceTag("com.ibm.cic.license.policy.location", Messages.PrefsPrefs_LicensePolicyLocationLabel, Messages.PrefsPrefs_LicensePolicyLocationDesc);

	public final static PreferenceTag DISPLAY_INTERNAL_VERSION= new PreferenceTag("com.ibm.cic.common.core.preferences.displayInternalVersion", Messages.Prefs_DisplayInternalVersionLabel, Messages.Prefs_DisplayInternalVersionDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag PASSPORT_ADVANTAGE_ENABLED= new PreferenceTag("com.ibm.cic.common.core.preferences.passportAdvantageEnabled", Messages.Prefs_PassportAdvantageEnabledLabel, Messages.Prefs_PassportAdvantageEnabledDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag SEARCH_FOR_UPDATES= new PreferenceTag("com.ibm.cic.common.core.preferences.searchForUpdates", Messages.Prefs_SearchForUpdatesLabel, Messages.Prefs_SearchForUpdatesDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag SSL_NONSECURE_MODE= new PreferenceTag("com.ibm.cic.common.core.preferences.sslNonsecureMode", Messages.Prefs_SslNonsecureModeLabel, Messages.Prefs_SslNonsecureModeDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag HTTP_DISABLE_PREEMPTIVE_AUTHENTICATION= new PreferenceTag("com.ibm.cic.common.core.preferences.http.disablePreemptiveAuthentication", Messages.Prefs_HttpDisablePreemptiveAuthenticationLabel, Messages.Prefs_HttpDisablePreemptiveAuthenticationDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag PRESERVE_DOWNLOADED_ARTIFACTS= new PreferenceTag("com.ibm.cic.common.core.preferences.preserveDownloadedArtifacts", Messages.Prefs_PreserveDownloadedArtifactsLabel, Messages.Prefs_PreserveDownloadedArtifactsDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag IMPORT_ENABLED= new PreferenceTag("com.ibm.cic.common.core.preferences.importEnabled", Messages.Prefs_ImportEnabledLabel, Messages.Prefs_ImportEnabledDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag PREF_LICENSE_AUTO_PEK= new PreferenceTag("com.ibm.cic.common.core.preferences.licenseAutoPek", Messages.Prefs_LicenseAutoPekLabel, Messages.Prefs_LicenseAutoPekDesc); //$NON-NLS-1$
	public final static PreferenceTag ShowInformationLog= new PreferenceTag("com.ibm.cic.common.core.preferences.showInformationLog", Messages.Prefs_ShowInformationLogLabel, Messages.Prefs_ShowInformationLogDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag ShowNoteLog= new PreferenceTag("com.ibm.cic.common.core.preferences.showNoteLog", Messages.Prefs_ShowNoteLogLabel, Messages.Prefs_ShowNoteLogDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag ShowWarningLog= new PreferenceTag("com.ibm.cic.common.core.preferences.showWarningLog", Messages.Prefs_ShowWarningLogLabel, Messages.Prefs_ShowWarningLogDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	public final static PreferenceTag ShowErrorLog= new PreferenceTag("com.ibm.cic.common.core.preferences.showErrorLog", Messages.Prefs_ShowErrorLogLabel, Messages.Prefs_ShowErrorLogDesc, PreferenceTag.PREF_TYPE_BOOLEAN); //$NON-NLS-1$
	
	public static class ProxyPreferences { 
		
		/**
		 * Maps each full proxy key to its tag. Because the first caller's label and description
		 * are cached, getSocksProxyHost and getProxyHost with the SOCKS protocol key return one
		 * shared instance.
		 */
		private static HashMap tags= new HashMap();	
		private static final String BASE_KEY = "com.ibm.cic.common.core.preferences."; //$NON-NLS-1$
		private static final String ENABLED = "proxyEnabled"; //$NON-NLS-1$
		private static final String HOST = "proxyHost"; //$NON-NLS-1$
		private static final String PORT = "proxyPort"; //$NON-NLS-1$
		private static final String USE_SOCKS = "proxyUseSocks"; //$NON-NLS-1$
	
		// create the actual proxy key
		private static String makeKey(String protocol, String setting) {
			// For a protocol "x" and setting HOST this gives
			// "com.ibm.cic.common.core.preferences.x.proxyHost"; the capacity of 100 is only an
			// initial size.
			StringBuffer sb= new StringBuffer(100);
			sb.append(BASE_KEY);
			sb.append(protocol);
			sb.append('.');
			sb.append(setting);						
			return sb.toString();
		}
		
		// tags are cached per key so repeated lookups return the same instance
		private static PreferenceTag getProxyTag(String protocol, String variable, String label, String descr) {			
			// The cache key is the full preference key, so the same protocol and setting always
			// map to one tag, whatever label is passed later.
			String key= makeKey(protocol, variable);
			PreferenceTag tag= (PreferenceTag) tags.get(key);
			if(tag == null){
				tag = new PreferenceTag(key,label,descr);
				tags.put(key,tag);
			}
			return tag;
		}
		
		public static PreferenceTag getProxyEnabled(String protocol) {
			return getProxyTag(protocol,ENABLED,Messages.ProxyPrefs_EnabledLabel, Messages.ProxyPrefs_EnabledDesc);
		}
		
		public static PreferenceTag getProxyHost(String protocol)	 {
			return getProxyTag(protocol,HOST,Messages.ProxyPrefs_HostLabel,Messages.ProxyPrefs_HostDesc);
		}
			
		public static PreferenceTag getProxyPort(String protocol) {
			return getProxyTag(protocol,PORT,Messages.ProxyPrefs_PortLabel, Messages.ProxyPrefs_PortDesc);
		}
		
		public static PreferenceTag getSocksProxyHost() {
			// Uses the SOCKS protocol's key in place of a caller-supplied protocol, with labels of
			// its own for the first lookup.
			return getProxyTag(ProxyProtocol.SOCKS.getKey(),HOST,Messages.ProxyPrefs_SocksHostLabel, Messages.ProxyPrefs_SocksHostDesc);
		}
		
		public static PreferenceTag getSocksProxyPort() {
			return getProxyTag(ProxyProtocol.SOCKS.getKey(),PORT,Messages.ProxyPrefs_SocksPortLabel, Messages.ProxyPrefs_SocksPortDesc);
		}
		
		public static PreferenceTag getProxyUseSocks(String protocol) {
			// A per-protocol setting, unlike the SOCKS host and port, which are shared across
			// protocols.
			return getProxyTag(protocol,USE_SOCKS,Messages.ProxyPrefs_UseSocksLabel, Messages.ProxyPrefs_UseSocksDescr);
		}		
	}
	
	/**
	 * Must stay after every tag it lists so none of its entries is null. It holds a selected set
	 * of top-level tags: children reached through subPrefs(), the proxy tags built on demand, and
	 * several constants such as DOWNLOAD_AUTO_RETRY_COUNT and the log-visibility flags are not in
	 * it.
	 */
	public static final PreferenceTag[] ALL_PREFERENCES= new PreferenceTag[]{
		INCLUDED_OFFERINGS, 
		CONFIG_LOCATION,
		REPOSITORY_LOCATIONS,
		ECLIPSE_CACHE_LOCATION,
		INSTALL_REGISTRY_LOCATION,
		LOG_LOCATION,
		DEFAULT_PROFILE,
		CONNECT_TIMEOUT,
		READ_TIMEOUT,
		USE_SERVICE_REPOSITORIES,
		SERVICE_REPOSITORY_MAP,
		PREF_USE_AUTHENTICATION,
		PREF_ID,
		PREF_PWD,
		PREF_HOST,
		PREF_LOCATION,
		PREF_LICENSE_POLICY_LOCATION
	};
	
}
