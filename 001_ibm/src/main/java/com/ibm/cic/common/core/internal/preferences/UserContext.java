/*
 * Takes both the scope name and the root of each node path from UserPreferences.SCOPE. The
 * location comes from the application data directory in CicCommonSettings.
 */
package com.ibm.cic.common.core.internal.preferences;

import com.ibm.cic.common.core.preferences.CicCommonSettings;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * The user scope: its nodes are the UserPreferences kept under the application data location.
 */
public class UserContext implements IScopeContext {

	/**
	 * One static root is shared by every UserContext, so all instances look up nodes in the same
	 * tree.
	 */
	private static final UserPreferences ROOT = new UserPreferences();

	public String getName() {
		return UserPreferences.SCOPE;
	}

	/**
	 * Looks up the node at the qualifier's path below the scope node of the shared root. The cast
	 * requires that the root's nodes be IEclipsePreferences.
	 */
	public IEclipsePreferences getNode(String qualifier) {
		return (IEclipsePreferences) ROOT.node(UserPreferences.SCOPE).node(qualifier);
	}

	/**
	 * Reads the application data location on each call instead of keeping it.
	 */
	public IPath getLocation() {
		return new Path(CicCommonSettings.getApplicationDataLocation());
	}
}
