package com.ibm.cic.common.core.artifactrepo;

/**
 * What to do when content could not be validated (no digests to compare): stay silent, or warn.
 */
public final class NotValidatedPolicy {

	public static final NotValidatedPolicy NVP_SILENT = new NotValidatedPolicy("silent"); //$NON-NLS-1$

	public static final NotValidatedPolicy NVP_WARNING = new NotValidatedPolicy("warning"); //$NON-NLS-1$

	private final String name;

	private NotValidatedPolicy(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
