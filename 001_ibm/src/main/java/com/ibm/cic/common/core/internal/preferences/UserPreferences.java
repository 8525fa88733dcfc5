package com.ibm.cic.common.core.internal.preferences;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.Plugin;

/**
 * User-level preferences, located under the application data location.
 */
public class UserPreferences extends CommonPreferences {

	/**
	 * Scope name returned by getName and used as the first path segment of this scope's nodes.
	 */
	public static final String SCOPE = "cicuser"; //$NON-NLS-1$

	/**
	 * Create a node with the given parent and name.
	 */
	public UserPreferences(EclipsePreferences nodePath, String key) {
		super(nodePath, key);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.internal.preferences.CommonPreferences#getName()
	 */
	public String getName() {
		return SCOPE;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.internal.preferences.CommonPreferences#internalCreate(org.eclipse.core.internal.preferences.EclipsePreferences, java.lang.String, java.lang.Object)
	 */
	protected EclipsePreferences internalCreate(EclipsePreferences nodePath, String key, Object cntxt) {
		// Each child is created in the same scope, so every node below the root is a
		// UserPreferences.
		return new UserPreferences(nodePath, key);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.internal.preferences.EclipsePreferences#internalCreate(org.eclipse.core.internal.preferences.EclipsePreferences, java.lang.String, org.eclipse.core.runtime.Plugin)
	 */
	protected EclipsePreferences internalCreate(EclipsePreferences nodePath, String key, Plugin cntxt) {
		// Same as the Object-context variant; the plugin context is ignored.
		return new UserPreferences(nodePath, key);
	}


	/**
	 * Create the root node
	 */
	public UserPreferences() {
		// Null parent and name make this the scope root; initializeChildren skips nodes without a
		// parent.
		this(null, null);
	}

}
