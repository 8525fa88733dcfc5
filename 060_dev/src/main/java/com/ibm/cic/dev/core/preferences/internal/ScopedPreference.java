/*
 * Wraps an optional project's preference node under the core plug-in's qualifier, where a
 * "project.specific" flag decides whether project settings apply. Without a project, project scope
 * is never reported and save() flushes the workspace preferences instead.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.preferences.IPreferenceAccess;
import com.ibm.cic.dev.core.preferences.IScopedPreference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class provides scoped implementation of a preference
 */
public class ScopedPreference implements IScopedPreference, IPreferenceAccess {

	protected IProject fProject;
	/**
	 * Null exactly when no project was given; every method here tests it before touching the node.
	 */
	protected IEclipsePreferences fProjectPrefs;
	
	/**
	 * @param optional
	 */
	public ScopedPreference(IProject optional) {
		this.fProject = optional;
		if (fProject != null) {
			ProjectScope scope = new ProjectScope(fProject);
			fProjectPrefs = scope.getNode("com.ibm.cic.dev.core"); //$NON-NLS-1$
		}
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.preferences.IScopedPreference#isProjectScope()
	 */
	public boolean isProjectScope() {
		  if (fProjectPrefs != null) {
			  // An unset flag counts as workspace scope.
			  return fProjectPrefs.getBoolean("project.specific", false); //$NON-NLS-1$
		  }
		  return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.preferences.IScopedPreference#enableProjectScope(boolean)
	 */
	public void enableProjectScope(boolean enabled) {
		// An unchanged setting means no write and no flush.
		if (this.isProjectScope() == enabled) {
			return;
		}
		if (fProjectPrefs != null) {
			// Without a project the flag cannot be stored, so enabling does nothing and
			// isProjectScope stays false.
			fProjectPrefs.putBoolean("project.specific", enabled); //$NON-NLS-1$
			try {
				// The flag is flushed at once; a failure is written to the plug-in log rather than
				// passed to the caller.
				this.save();
			} catch (CoreException e) {
				CICDevCore.getDefault().getLog().log(e.getStatus());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.preferences.IScopedPreference#save()
	 */
	public void save() throws CoreException {
		// A BackingStoreException from either node reaches the caller wrapped in a CoreException.
		if (fProjectPrefs != null) {
			try {
				fProjectPrefs.flush();
			} catch (BackingStoreException e) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(
						Messages.ScopedPreference_err_saving_prefs, e);
				throw new CoreException(err);
			}
		} else {
			// save workspace prefs
			try {
				CICDevCore.getDefault().getRawPreferences().flush();
			} catch (BackingStoreException e) {
				throw new CoreException(CICDevCore.getDefault().createErrorStatus(e.getMessage(), e));
			}
		}
	}
	
	/**
	 * @return The project preferences, or null if there is no project
	 */
	public IEclipsePreferences getProjectPreferences() {
		return fProjectPrefs;
	}
}
