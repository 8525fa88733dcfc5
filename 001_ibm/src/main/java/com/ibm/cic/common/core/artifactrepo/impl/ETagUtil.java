package com.ibm.cic.common.core.artifactrepo.impl;

import java.util.UUID;

/**
 * Entity tags of the artifact table of contents files: each write of a file gets a new tag, so a
 * reader can tell a changed file from the copy it has.
 */
public class ETagUtil {

	/**
	 * A new tag, different from the old one (which may be null).
	 */
	public static String newETag(String oldETag) {
		String etag;
		do {
			etag = UUID.randomUUID().toString();
		} while (etag.equals(oldETag));
		return etag;
	}
}
