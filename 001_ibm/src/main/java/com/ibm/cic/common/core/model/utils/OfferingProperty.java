package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.utils.LStringList;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.osgi.framework.Version;

public class OfferingProperty {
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
}
