package com.ibm.cic.dev.core.preferences;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * An interface that must be implemented by an object that uses preferences that may be project scoped.
 */
public interface IScopedPreference
{
	/**
	 * Tell is preferences are project scoped
	 * @return	T if preferences are project scoped, F otherwise
	 */
	public boolean isProjectScope();

	/**
	 * Set project scoping
	 * @param project	T if preferences are project scoped, F otherwise
	 */
	public void enableProjectScope(boolean project);

	/**
	 * The project scoped preferences
	 * 
	 * @return the Eclipse preferences for this object
	 */
	public IEclipsePreferences getProjectPreferences();

	/**
	 * Save any changes in the preferences
	 * @throws CoreException	error saving
	 */
	public void save() throws CoreException;
}
