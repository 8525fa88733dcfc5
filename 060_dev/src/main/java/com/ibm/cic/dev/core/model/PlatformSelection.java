/*
 * Describes one target operating system with its list of architectures, renders it either as an
 * LDAP-style filter or as a display label, and compares and orders selections by operating system
 * alone. The constructor stores the architecture list as given, and addArchitecture changes that
 * same list, so the caller sees each addition.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.definitions.ProfileOS;
import com.ibm.cic.common.core.utils.Util;

import java.util.List;

public class PlatformSelection implements Comparable {
	private String operatingSystem;
	private List<String> architectures;

	private static final String AMP = "(&"; //$NON-NLS-1$
	private static final String ARCH = "arch="; //$NON-NLS-1$
	private static final String OS = "os="; //$NON-NLS-1$

	public PlatformSelection(String operatingSystem, List<String> architectures) {
		this.operatingSystem = operatingSystem;
		this.architectures = architectures;
	}

	/**
	 * Builds an AND of the OS term with the architecture terms, and wraps two or more
	 * architectures in an OR. For example, os win32 with x86 and x86_64 gives
	 * (&(os=win32)(|(arch=x86)(arch=x86_64))), while one architecture gives
	 * (&(os=win32)(arch=x86)).
	 */
	public String toLDAPString() {
		StringBuffer LDAPString = new StringBuffer(""); //$NON-NLS-1$

		LDAPString.append(AMP + "(" + OS + operatingSystem + ")"); //$NON-NLS-1$ //$NON-NLS-2$

		if (architectures.size() > 1) {
			LDAPString.append("(|"); //$NON-NLS-1$
		}

		for (int i = 0; i < architectures.size(); i++) {
			LDAPString.append("(" + ARCH + architectures.get(i) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (architectures.size() > 1) {
			LDAPString.append(")"); //$NON-NLS-1$
		}

		if (LDAPString.toString().equals("")) { //$NON-NLS-1$
			return null;
		}

		LDAPString.append(")"); //$NON-NLS-1$

		return LDAPString.toString();
	}

	@Override
	public String toString() {
		StringBuffer displayString = new StringBuffer(""); //$NON-NLS-1$
		displayString.append(ProfileOS.getOperatingSystemDisplayName(operatingSystem));
		displayString.append(" on "); //$NON-NLS-1$
		displayString.append(architectures.toString());
		return displayString.toString();
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	/**
	 * Duplicates are ignored, so each architecture appears at most once in the filter.
	 */
	public void addArchitecture(String architecture) {
		if (!architectures.contains(architecture)) {
			architectures.add(architecture);
		}
	}

	public List<String> getArchitectures() {
		return architectures;
	}

	/**
	 * Orders by operating system string; any object that is not a PlatformSelection compares as
	 * less.
	 */
	public int compareTo(Object o) {
		if (o instanceof PlatformSelection) {
			PlatformSelection input = (PlatformSelection) o;
			return operatingSystem.compareTo(input.getOperatingSystem());
		}

		return -1;
	}

	/**
	 * Only the operating system is compared, so two selections for the same OS with different
	 * architectures are equal; hashCode uses the same field to stay consistent.
	 */
	public boolean equals(Object obj) {

		if (obj instanceof PlatformSelection) {
			PlatformSelection input = (PlatformSelection) obj;
			return this.operatingSystem.equals(input.getOperatingSystem());
		}

		return super.equals(obj);
	}

	public int hashCode() {
		return Util.hashCode(operatingSystem);
	}

}
