package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.definitions.CommonDef;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IOfferingProperties;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.LStringList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class OfferingProperty {
	/*
	 * Keys of the offering properties read below. Booleans are "true" or "false"; lists are
	 * separated by commas unless a method says otherwise.
	 */
	public static final String SUPPORTED_PLATFORMS = "offering.supportedPlatforms"; //$NON-NLS-1$
	public static final String SUPPORTS_32BITS = "offering.supports.32bits"; //$NON-NLS-1$
	public static final String SUPPORTS_64BITS = "offering.supports.64bits"; //$NON-NLS-1$
	public static final String SUPPORTS_64BIT_IM = "offering.supports.64bitIM"; //$NON-NLS-1$
	public static final String DEFAULT_PROFILE_IS_32BIT = "default.profile.is32bit"; //$NON-NLS-1$
	public static final String SUPPORTED_OS = "offering.supportedOS"; //$NON-NLS-1$
	public static final String SUPPORTED_WINDOW_SYSTEMS = "offering.supportedWindowSystems"; //$NON-NLS-1$
	public static final String SUPPORTED_ACCESS_RIGHTS = "offering.supportedAccessRights"; //$NON-NLS-1$
	public static final String SUPERCEDES = "offering.supercedes"; //$NON-NLS-1$
	public static final String SINGLETON = "offering.singleton"; //$NON-NLS-1$
	public static final String BETA_COMPATIBLE = "offering.beta.compatible"; //$NON-NLS-1$
	public static final String BETA_INSTALLATION_ONLY = "offering.beta.installation.only"; //$NON-NLS-1$
	public static final String ROLLBACK_TOLERANCE = "offering.rollback.tolerance"; //$NON-NLS-1$
	public static final String REQUIRED_LOCALES = "offering.requiredLocales"; //$NON-NLS-1$
	public static final String ALLOWS_EXISTING_LOCATION = "offering.AllowsExistingLocation"; //$NON-NLS-1$
	public static final String WARN_VISTA_VIRTUALIZATION_DIR = "offering.warnVistaVirtualizationDir"; //$NON-NLS-1$
	public static final String IMPORT_ENABLED = "offering.import.enabled"; //$NON-NLS-1$
	public static final String REGRESSING_UPDATE_WARNING = "offering.regressingUpdateWarning"; //$NON-NLS-1$
	public static final String PLAN_VERIFIER_ENABLED = "offering.planVerifier.enabled"; //$NON-NLS-1$
	public static final String PROVIDES_EXTENSION_CAPABILITY = "offering.providesExtensionCapability"; //$NON-NLS-1$
	public static final String REQUIRES_EXTENSIONS = "offering.requiresExtensions"; //$NON-NLS-1$
	public static final String CAPABILITY_PLATFORM_EXCLUSIONS = "offering.capabilityPlatformExclusions"; //$NON-NLS-1$
	public static final String PREREQ_BUNDLES = "prereq.bundles"; //$NON-NLS-1$
	public static final String PRECHECK_BUNDLES = "prereq.bundles.precheck"; //$NON-NLS-1$
	public static final String DEPENDENCIES_BUNDLES = "dependencies.bundles"; //$NON-NLS-1$
	public static final String POST_SESSION_BUNDLES = "postSession.bundles"; //$NON-NLS-1$
	public static final String SUPPORTS_CONSOLE = "offering.supports.console"; //$NON-NLS-1$

	/**
	 * The profile share set every share set intersects with; callers compare it by reference.
	 */
	public static final Set UNIVERSAL_SET = Collections.unmodifiableSet(new HashSet());

	public static class Type
	{
		/**
		 * Registry filled by each Type constructor; the static field must stay declared before the
		 * constants so it exists when they register themselves, and getType scans it in
		 * registration order.
		 */
		private static List types = new Vector();
		
		public static final int ORIGINAL_LITERAL    = 0;
		public static final int LICENSE_LITERAL     = 1;
		public static final int CUSTOM_LITERAL      = 2;
		
		public static final Type ORIGINAL = new Type("original", ORIGINAL_LITERAL, "Original Product");
		public static final Type LICENSE  = new Type("pek", LICENSE_LITERAL, "Product Enablement Kit");
		public static final Type CUSTOM   = new Type("custom", CUSTOM_LITERAL, "Installation Package");
		
		private String type;
		private int literal;
		private String displayName;

		private Type(String type, int literal, String displayName) {
			this.type = type;
			this.literal = literal;
			this.displayName = displayName;
			types.add(this);
		}
		
		public int getLiteral() {
			return literal;
		}
		
		public String getType() {
			return type;
		}
		
		public String getDisplayName() {
			return displayName;
		}

		public String toString() {
			return new StringBuffer("<offering type: ").append(type).append('>').toString();
		}
	}

	public static class VersionedId {
		public Version version;
		public IIdentity identity;
		
		public VersionedId(Version version, IIdentity identity) {
			this.version = version;
			this.identity = identity;
		}
		
		/**
		 * Reverses toString: element 0 is the identity id and element 1 the version text, so both
		 * must be present and the version must parse.
		 */
		public VersionedId(String serialized) {
			LStringList list = new LStringList(serialized);
			identity = new SimpleIdentity((String) list.get(0));
			version = new Version((String) list.get(1));
		}
		
		public String serialize() {
			return toString();
		}
		
		public String toString() {
			LStringList list = new LStringList();
			list.add(identity.getId());
			list.add(version.toString());
			return list.serialize();
		}
		
		public boolean equals(Object obj)
		{
			if (!(obj instanceof VersionedId)) {
				return false;
				}
			
			VersionedId other = (VersionedId) obj;
			
			if (!identity.equals(other.identity)) {
				return false;
			}

			return version.equals(other.version);
		}
		
		public int hashCode()
		{
			// Hashes the same id and version that equals compares, so equal instances hash alike;
			// the space keeps id and version text apart.
			return new StringBuffer(String.valueOf(identity.getId())).append(' ').append(version.toString()).toString().hashCode();
		}

		public String getLabel() {
			StringBuffer sb = new StringBuffer();
			sb.append('[');
			sb.append(identity.getId());
			sb.append(',');
			sb.append(version.toString());
			sb.append(']');
			return sb.toString();
		}
	}

	public static String getComment(IOffering offering) {
		return offering.getProperties().getProperty("offering.custom.comment", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static void setComment(IOffering offering, String comment) {
		offering.getProperties().setProperty("offering.custom.comment", comment); //$NON-NLS-1$
	}

	/**
	 * A missing property reads as "original", and an unknown value also falls back to ORIGINAL;
	 * matching ignores case, so "PEK" yields LICENSE.
	 */
	public static Type getType(IOffering offering) {
		String type = offering.getProperties().getProperty("offering.type", "original"); //$NON-NLS-1$ //$NON-NLS-2$
		for (Iterator it = Type.types.iterator(); it.hasNext();) {
			Type t = (Type) it.next();
			if (type.equalsIgnoreCase(t.type))
				return t;
		}

		return Type.ORIGINAL;
	}

	public static void setType(IOffering offering, Type type) {
		offering.getProperties().setProperty("offering.type", type.getType()); //$NON-NLS-1$
	}

	/**
	 * The stored value is a serialized list of serialized VersionedId strings, the form setLineage
	 * writes.
	 */
	public static VersionedId[] getLineage(IOffering offering) {
		String vidsString = offering.getProperties().getProperty("offering.custom.lineage"); //$NON-NLS-1$
		LStringList vidList = new LStringList(vidsString);
		VersionedId[] vids = new VersionedId[vidList.size()];
		for(int ix = 0; ix < vids.length; ix++) {
			vids[ix] = new VersionedId(vidList.getString(ix));
		}
		return vids;
	}
	
	public static void setLineage(IOffering offering, VersionedId[] vids) {
		LStringList vidList = new LStringList();
		for(int ix = 0; ix < vids.length; ix++) {
			vidList.add(vids[ix].serialize());
		}
		offering.getProperties().setProperty("offering.custom.lineage", vidList.serialize()); //$NON-NLS-1$
	}
	
	/**
	 * Only CUSTOM offerings can be modifiable; for other types the stored flag is ignored, and a
	 * missing flag reads as false.
	 */
	public static boolean isModifiable(IOffering offering) {
		if (OfferingProperty.getType(offering) != OfferingProperty.Type.CUSTOM)
			return false;

		String val = offering.getProperties().getProperty("offering.custom.modifiable", Boolean.FALSE.toString()); //$NON-NLS-1$
		return Boolean.valueOf(val).booleanValue();
	}
	
	public static boolean isProfileSharing(IOffering offering) {
		String profileShare = offering.getProperties().getProperty("profileShare", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		return Boolean.valueOf(profileShare).booleanValue();
	}
	
	/**
	 * Returns false and changes nothing unless the offering is CUSTOM. Clearing removes the
	 * property rather than storing "false", which reads back the same.
	 */
	public static boolean setModifiable(IOffering offering, boolean modifiable) {
		if (OfferingProperty.getType(offering) != OfferingProperty.Type.CUSTOM)
			return false;
		
		if (modifiable)
			offering.getProperties().setProperty("offering.custom.modifiable", Boolean.TRUE.toString()); //$NON-NLS-1$
		else
			offering.getProperties().remove("offering.custom.modifiable"); //$NON-NLS-1$ 
		return true;
	}

	
	public static Set getSupportedLocales(IOffering offering) {
		return OfferingUtil.getLocaleSet(offering.getProperties().getProperty("localeLanguages", "")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static String getDefaultProfile(IOffering offering) {
		return offering.getProperties().getProperty(IOfferingProperties.DEFAULT_PROFILE);
	}

	public static boolean defaultProfileIs32bit(IOffering offering) {
		return isTrue(offering, DEFAULT_PROFILE_IS_32BIT);
	}

	/**
	 * An offering is an extension when it defines no default profile; a fix is none.
	 */
	public static boolean isExtension(IOfferingOrFix offeringOrFix) {
		if (!(offeringOrFix instanceof IOffering))
			return false;
		String profileId = getDefaultProfile((IOffering) offeringOrFix);
		return profileId == null || profileId.trim().length() == 0;
	}

	/**
	 * @return the platform filter of the platforms the offering supports, or null
	 */
	public static String getSupportedPlatforms(IOffering offering) {
		return offering.getProperty(SUPPORTED_PLATFORMS);
	}

	/**
	 * @return "true", "false" or a platform filter; null when not set
	 */
	public static String getSupports32bits(IOffering offering) {
		return offering.getProperty(SUPPORTS_32BITS);
	}

	/**
	 * @return "true", "false" or a platform filter; null when not set
	 */
	public static String getSupports64bits(IOffering offering) {
		return offering.getProperty(SUPPORTS_64BITS);
	}

	/**
	 * An offering supports a 64-bit installation manager unless it says "false".
	 */
	public static boolean supports64bitIm(IOffering offering) {
		return !CommonDef.False.equalsIgnoreCase(offering.getProperty(SUPPORTS_64BIT_IM));
	}

	/**
	 * @return the comma separated operating systems the offering supports, or null for all
	 */
	public static String getSupportedOS(IOffering offering) {
		return offering.getProperty(SUPPORTED_OS);
	}

	/**
	 * True without a list, else when the list names the running operating system.
	 */
	public static boolean isSupportedOS(IOffering offering) {
		String list = getSupportedOS(offering);
		return list == null || split(list).contains(Platform.getOS());
	}

	public static String getSupportedWindowSystems(IOfferingOrFix offeringOrFix) {
		return offeringOrFix.getProperty(SUPPORTED_WINDOW_SYSTEMS);
	}

	/**
	 * True when the offering lists its access rights (admin, nonAdmin, group) and the admin or
	 * non-admin mode the process runs in is not among them.
	 */
	public static boolean hasUnacceptableRequirementForUserRights(IOffering offering) {
		CicCommonSettings.AccessRights mode = CicCommonSettings.getAccessRightsMode();
		return !mode.isGroupMode() && !acceptsAccessRights(offering, mode);
	}

	/**
	 * True when the process runs in group mode and the offering lists access rights without group.
	 */
	public static boolean hasUnacceptableRequirementForGroupMode(IOffering offering) {
		CicCommonSettings.AccessRights mode = CicCommonSettings.getAccessRightsMode();
		return mode.isGroupMode() && !acceptsAccessRights(offering, mode);
	}

	private static boolean acceptsAccessRights(IOffering offering, CicCommonSettings.AccessRights mode) {
		String list = offering.getProperty(SUPPORTED_ACCESS_RIGHTS);
		if (list == null)
			return true;
		for (Iterator it = split(list).iterator(); it.hasNext();) {
			if (CicCommonSettings.AccessRights.toMode((String) it.next()) == mode)
				return true;
		}
		return false;
	}

	/**
	 * @return the identities of the offerings this offering supersedes
	 */
	public static List getSupercedes(IOffering offering) {
		List ids = new ArrayList();
		for (Iterator it = split(offering.getProperty(SUPERCEDES)).iterator(); it.hasNext();)
			ids.add(new SimpleIdentity((String) it.next()));
		return ids;
	}

	/**
	 * @return "true", "false" (the default) or the name of a group only one profile may hold
	 */
	public static String getSingletonOffering(IOffering offering) {
		return offering.getProperties().getProperty(SINGLETON, CommonDef.False);
	}

	/**
	 * The names of the profile share set: the comma separated profileShare value; empty when it
	 * is "false" or not set.
	 */
	public static Set getProfileShareSet(IOffering offering) {
		String share = offering.getProperties().getProperty(IOfferingProperties.PROFILE_SHARE, IOfferingProperties.PROFILE_SHARE_DEFAULT);
		if (CommonDef.False.equalsIgnoreCase(share.trim()))
			return new LinkedHashSet();
		return new LinkedHashSet(split(share));
	}

	public static boolean isBetaCompatible(IOfferingOrFix offeringOrFix) {
		return isTrue(offeringOrFix, BETA_COMPATIBLE);
	}

	public static boolean isBetaInstallationOnly(IOfferingOrFix offeringOrFix) {
		return isTrue(offeringOrFix, BETA_INSTALLATION_ONLY);
	}

	/**
	 * The installed offering allows rolling back to the version unless it has a rollback
	 * tolerance that excludes the version.
	 */
	public static boolean isRollbackAllowed(IOffering offering, Version toVersion) {
		String tolerance = offering.getProperty(ROLLBACK_TOLERANCE);
		return tolerance == null || new VersionRange(tolerance).isIncluded(toVersion);
	}

	public static Set getRequiredLocales(IOffering offering) {
		return OfferingUtil.getLocaleSet(offering.getProperty(REQUIRED_LOCALES));
	}

	/**
	 * False for a null offering (a fix job).
	 */
	public static boolean isExistingLocationAllowed(IOffering offering) {
		return offering != null && isTrue(offering, ALLOWS_EXISTING_LOCATION);
	}

	public static boolean warnVistaVirtualizationDir(IOffering offering) {
		return isTrue(offering, WARN_VISTA_VIRTUALIZATION_DIR);
	}

	public static boolean isImportEnabled(IOfferingOrFix offeringOrFix) {
		return isTrue(offeringOrFix, IMPORT_ENABLED);
	}

	public static boolean enableRegressingUpdateWarning(IOffering offering) {
		return isTrue(offering, REGRESSING_UPDATE_WARNING);
	}

	public static boolean isPlanVerifierEnabled(IOffering offering) {
		return isTrue(offering, PLAN_VERIFIER_ENABLED);
	}

	/**
	 * @return the capability an extension offering provides, as id and version range
	 *         ("id[1.0,2.0)"), or null
	 */
	public static String getProvidesExtensionCapability(IOffering offering) {
		return offering.getProperty(PROVIDES_EXTENSION_CAPABILITY);
	}

	/**
	 * @return the capabilities the offering requires, separated by semicolons, each an id and
	 *         version range optionally followed by a colon and the capability's name; or null
	 */
	public static String getRequiresExtensions(IOffering offering) {
		return offering.getProperty(REQUIRES_EXTENSIONS);
	}

	/**
	 * @return "capId:platformFilter" entries separated by semicolons, or null
	 */
	public static String getCapabilityPlatformExclusions(IOffering offering) {
		return offering.getProperty(CAPABILITY_PLATFORM_EXCLUSIONS);
	}

	/**
	 * The id of "id[1.0,2.0)": the text before the version range.
	 */
	public static String extractCapabilityId(String capability) {
		int ix = rangeStart(capability);
		return (ix < 0 ? capability : capability.substring(0, ix)).trim();
	}

	/**
	 * The version range of "id[1.0,2.0)"; all versions when there is none.
	 */
	public static VersionRange extractCapabilityVersion(String capability) {
		int ix = rangeStart(capability);
		return new VersionRange(ix < 0 ? null : capability.substring(ix).trim());
	}

	private static int rangeStart(String capability) {
		int bracket = capability.indexOf('[');
		int paren = capability.indexOf('(');
		return bracket < 0 ? paren : (paren < 0 ? bracket : Math.min(bracket, paren));
	}

	/**
	 * The name given after the colon of the required capability of that id, else the id.
	 */
	public static String getCapabilityName(IOffering offering, String capabilityId) {
		String required = getRequiresExtensions(offering);
		if (required != null) {
			String[] entries = required.split(";"); //$NON-NLS-1$
			for (int i = 0; i < entries.length; i++) {
				int colon = entries[i].indexOf(':');
				if (colon > 0 && extractCapabilityId(entries[i].substring(0, colon)).equals(capabilityId))
					return entries[i].substring(colon + 1).trim();
			}
		}
		return capabilityId;
	}

	/**
	 * @return the prerequisite bundles ("bundleId[:className]" separated by commas); empty when none
	 */
	public static String getPrereqBundlesProperty(IOfferingOrFix offeringOrFix) {
		String value = offeringOrFix.getProperty(PREREQ_BUNDLES);
		return value == null ? "" : value; //$NON-NLS-1$
	}

	/**
	 * @return the post session bundles ("bundleId[:className]" separated by commas), or null
	 */
	public static String getPostSessionBundlesProperty(IOfferingOrFix offeringOrFix) {
		return offeringOrFix.getProperty(POST_SESSION_BUNDLES);
	}

	private static boolean isTrue(IOfferingOrFix offeringOrFix, String key) {
		return Boolean.valueOf(offeringOrFix.getProperty(key)).booleanValue();
	}

	private static List split(String list) {
		List items = new ArrayList();
		if (list != null) {
			for (StringTokenizer st = new StringTokenizer(list, ","); st.hasMoreTokens();) { //$NON-NLS-1$
				String item = st.nextToken().trim();
				if (item.length() > 0)
					items.add(item);
			}
		}
		return items;
	}
}
