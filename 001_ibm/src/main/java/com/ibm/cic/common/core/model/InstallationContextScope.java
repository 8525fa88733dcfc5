/*
 * An enumeration of installation context scopes built by hand. Each constructor call takes the
 * next ordinal from a static counter and stores the instance at that index in a static list, so
 * each ordinal equals its list position: NOT_A_SCOPE is 0, SYSTEM_SCOPE 1, PROFILE_SCOPE 2 and
 * NONE_SCOPE 3. Lookups by name or by ordinal search that list and fall back to NOT_A_SCOPE.
 * getInstallContextScopes hands out a read-only view of the list.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.NLS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InstallationContextScope {


	/**
	 * This must be declared before the constants, because static initializers run in textual order
	 * and each constant's constructor adds to this list.
	 */
	private static final ArrayList installContextScopes = new ArrayList();

	public static final InstallationContextScope NOT_A_SCOPE = new InstallationContextScope(
			"NotAnInstallContextScope",  NLS.NotAnInstallContextScope);  //$NON-NLS-1$

	public static final InstallationContextScope SYSTEM_SCOPE = new InstallationContextScope(
			"System", NLS.SystemInstallContextScope); //$NON-NLS-1$

	public static final InstallationContextScope PROFILE_SCOPE = new InstallationContextScope(
			"Profile", NLS.ProfileInstallContextScope); //$NON-NLS-1$
	
	public static final InstallationContextScope NONE_SCOPE = new InstallationContextScope(
			"None", NLS.NoneInstallContextScope); //$NON-NLS-1$

	/**
	 * There is no initializer here on purpose. An explicit "= 0" would run after the constants
	 * above and reset the counter, so the next instance would try to reuse ordinal 0.
	 */
	private static int nextOrdinal;
	private final transient String displayName;
	private final transient String name;
	private final int ordinal;


	protected InstallationContextScope(String name, String displayName) {

		this.name = name;
		this.displayName = displayName;
		this.ordinal = nextOrdinal++;
		// add(index, element) needs the index to be no greater than the list size. This holds
		// because ordinals are handed out one by one, and each call appends at the end.
		installContextScopes.add(this.ordinal, this);
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public String getName() {
		return this.name;
	}

	public final int getOrdinal() {
		return this.ordinal;
	}

	public String toString() {
		return getName();
	}

	static public InstallationContextScope nameToInstallContextScope(
			String theName) {
		Iterator iterator = getInstallContextScopes().iterator();
		InstallationContextScope installContextScope;
		while (iterator.hasNext()) {
			installContextScope = (InstallationContextScope) iterator.next();
			// The comparison is case-sensitive: "system" does not match "System" and returns
			// NOT_A_SCOPE. A null name also matches nothing.
			if (installContextScope.name.equals(theName))
				return installContextScope;
		}
		return NOT_A_SCOPE;
	}

	static public InstallationContextScope valueToInstallContextScope(
			int theValue) {
		// For example, 2 returns PROFILE_SCOPE, while -1 or 4 return NOT_A_SCOPE when only the
		// four constants above exist.
		return (theValue >= 0 && theValue < installContextScopes.size()) ? (InstallationContextScope) installContextScopes
				.get(theValue)
				: NOT_A_SCOPE;
	}

	static public List getInstallContextScopes() {
		return Collections.unmodifiableList(installContextScopes);
	}

}
