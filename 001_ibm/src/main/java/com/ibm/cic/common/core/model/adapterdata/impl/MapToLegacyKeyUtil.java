/*
 * Splits legacy artifact key strings into two kinds by the "artifact:" prefix. Prefixed keys parse
 * into ColonArtifactKeyInfo, which prints back as "artifact:/qualns/id/version"; other keys become
 * paths. For a given key, exactly one of the two parse methods returns a non-null result.
 */
package com.ibm.cic.common.core.model.adapterdata.impl;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class MapToLegacyKeyUtil {
	
	private static final String TEMP_LEGACY_ARTIFACT_PROTOCOL = "artifact:";
	
	public static class ColonArtifactKeyInfo {
		
		private String qualns;
		private String id;
		private String version;
		
		public String getIdentity() {
			return id;
		}
		
		public void setIdentity(String identity) {
			this.id = identity;
		}
		
		public String getQualns() {
			return qualns;
		}
		
		public void setQualns(String qualns) {
			this.qualns = qualns;
		}
		
		public String getVersion() {
			return version;
		}
		
		public void setVersion(String version) {
			this.version = version;
		}
		
		/**
		 * Null fields print as "null".
		 */
		public String toString() {
			String keyString = new StringBuffer(TEMP_LEGACY_ARTIFACT_PROTOCOL).append("/")
					.append(qualns)
					.append('/')
					.append(id)
					.append('/')
					.append(version)
					.toString();
					
			return keyString;
		}
		
		
	}
	
	/**
	 * Returns null for a null key or one without the prefix.
	 */
	public static ColonArtifactKeyInfo parseForColonArtifactKey(String key) {
		if(key == null) {
			return null;
		} else if(key.startsWith(TEMP_LEGACY_ARTIFACT_PROTOCOL)) {
			ColonArtifactKeyInfo newKey = new ColonArtifactKeyInfo();
			
			// Strip off the protocol and the following slash.
			String rest = key.substring(TEMP_LEGACY_ARTIFACT_PROTOCOL.length() + 1);
			
			int start = 0;
			int end = rest.indexOf("/");
			
			String[] atoms = new String[3];
			int i = 0;
			// For "artifact:/ns/foo/1.0" the text after the prefix and slash is "ns/foo/1.0"; the
			// loop fills "ns" and "foo", and the tail "1.0" becomes the version. If that text
			// starts with a slash, end is 0, the loop never runs and the whole text lands in
			// atoms[0]. Atoms never filled stay null.
			while(i < atoms.length && end > 0) {
				atoms[i] = rest.substring(start, end);
				start = end + 1;
				i++;
				end = rest.indexOf("/", start);
			}
			
			// Any trailing segment is kept; when all three atoms are filled and
			// text remains, i is 3 and indexing fails.
			if(start < rest.length()) {
				atoms[i] = rest.substring(start);
			}
			
			newKey.setQualns(atoms[0]);
			newKey.setIdentity(atoms[1]);
			newKey.setVersion(atoms[2]);
		
			return newKey;
		} else {
			return null;
		}
	}
	
	public static String createKeyString(ColonArtifactKeyInfo key) {
		return key.toString();
	}
	
	/**
	 * A null key gives Path.EMPTY, not null; a prefixed key gives null because
	 * parseForColonArtifactKey handles it.
	 */
	public static IPath parseForNonColonArtifactKey(String key) {
		if(key == null) {
			return Path.EMPTY;
		} else if(!key.startsWith(TEMP_LEGACY_ARTIFACT_PROTOCOL)) {
			return new Path(key);
		} else {
			return null;
		}
	}
	

}
