package com.ibm.cic.common.core.model.adapterdata.impl;

import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import org.osgi.framework.Version;

abstract public class ArtifactKeyUtil {
	
	/**
	 * Orders keys by namespace, then qualifier, id string, version and finally path string; keys
	 * equal in all five compare as 0.
	 */
	public static class ArtifactKeyComparator implements Comparator{

		public int compare(Object obj1, Object obj2) {
			IArtifactKey lhs = (IArtifactKey) obj1;
			IArtifactKey rhs = (IArtifactKey) obj2;
			if (lhs == rhs) return 0;
			int result = lhs.getNamespace().compareTo(rhs.getNamespace());
			if (result != 0) return result;
			result = lhs.getQualifier().compareTo(rhs.getQualifier());
			if (result != 0) return result;
			result = lhs.getId().getId().compareTo(rhs.getId().getId());
			if (result != 0) return result;
			result = lhs.getVersion().compareTo(rhs.getVersion());
			if (result != 0) return result;
			result = lhs.getPath().toString().compareTo(rhs.getPath().toString());
			return result;
		}
	}
	
	/**
	 * Returns a sorted set of artifact keys based on the uniqueness of (namespace, qualifier, id, version, path)
	 */
	public static Collection getSortedArtifactKeysSet() {
		// A set using this comparator drops a key that compares as 0 with one already present.
		return new TreeSet(new ArtifactKeyComparator()); 
	}
	
	/**
	 * Return an human-readable string for the artifact key. Although there is no strict syntax for this form
	 * of an ArtifactKey string, the intent is that this representation is generally consistent with toUniquestring().
	 */
	public static String toCombinedString(IArtifactKey key) {
		String[] segments = new String[] { key.getPath().toString(), key.getNamespace(), key.getQualifier(), key.getId().getId(),
				key.getVersion().equals(Version.emptyVersion) ? "" : key.getVersion().toString()}; //$NON-NLS-1$
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segments.length; i++) {
			sb.append(segments[i]);
			if (i != segments.length - 1) {
				sb.append(',');
			}
		}
		
		return sb.toString();
	}

}
