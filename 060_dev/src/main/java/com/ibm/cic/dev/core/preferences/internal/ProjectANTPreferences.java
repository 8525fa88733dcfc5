/*
 * Holds ANT build preferences for one project. On each call it picks either the project's own
 * preference node or the workspace preferences inherited from WorkspaceANTPreferences, depending
 * on whether the project's scoped preference reports project scope. Custom properties live in an
 * in-memory map that the constructor fills from the active store. save() writes the map back as
 * one delimited string and then flushes; add, remove and clear change only the map until then.
 * Because scope is checked at each call, a map loaded under one scope is saved to whichever store
 * is active when save() runs.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.preferences.IANTPreferences;
import com.ibm.cic.dev.core.preferences.IScopedPreference;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This class provides scoped implementation of a preference
 */
public class ProjectANTPreferences extends WorkspaceANTPreferences implements
		IANTPreferences {

	
	/**
	 * Separator written after every name and every value, so the map {a=1, b=""} is stored as
	 * a$1$b$$ (entry order follows the map).
	 */
	private static final String DELIM = "$"; //$NON-NLS-1$

	private IEclipsePreferences fCorePrefs;

	private IScopedPreference fScoped;

	/**
	 * Custom property names mapped to values; the only copy in memory, filled by deserProps and
	 * persisted by serializeProps.
	 */
	private HashMap fProps;
	
	/**
	 * @param fProject
	 */
	public ProjectANTPreferences(IProject fProject) {
		fProps = new HashMap();
		fScoped = CICDevCore.getDefault().getScopedPreferences(fProject);
		fCorePrefs = CICDevCore.getDefault().getRawPreferences();
		// Runs after the super constructor, so the workspace store behind getRawCustomProps is
		// already set.
		deserProps();
	}

	public boolean linkCleanTarget() {
		if (fScoped.isProjectScope()) {
			// In project scope an unset project key falls back to the workspace value, then to
			// false.
			return fScoped.getProjectPreferences().getBoolean("pkg.dev.ant.link.clean", fCorePrefs.getBoolean("pkg.dev.ant.link.clean", false)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return super.linkCleanTarget();
	}

	public void setLinkCleanTarget(boolean value) {
		if (fScoped.isProjectScope()) {
			fScoped.getProjectPreferences().putBoolean("pkg.dev.ant.link.clean", value); //$NON-NLS-1$
		} else {
			super.setLinkCleanTarget(value);
		}
	}

	public void setUseProjectReferences(boolean value) {
		if (fScoped.isProjectScope()) {
			fScoped.getProjectPreferences().putBoolean("pkg.dev.ant.use.projects", value); //$NON-NLS-1$
		} else {
			super.setUseProjectReferences(value);
		}
		
	}
	public boolean useProjectReferences() {
		if (fScoped.isProjectScope()) {
			// Unlike linkCleanTarget, an unset project key reads as true here, while the
			// superclass default for the workspace is false.
			return fScoped.getProjectPreferences().getBoolean("pkg.dev.ant.use.projects", true); //$NON-NLS-1$
		}
		return super.useProjectReferences();
	}

	public void addCustomProperty(String name, String value) {
		fProps.put(name, value);
	}
	/**
	 * Merges the file's entries into the map, replacing any name already present. A null or
	 * unreadable file, or a read failure, raises a CoreException whose message carries the path or
	 * "null".
	 */
	public void addCustomProperties(File propertiesFile) throws CoreException {
		if (propertiesFile != null) {
			if (propertiesFile.canRead()) {
				try {
					Properties props = FileUtil.readProperties(propertiesFile);
					addCustomProperties(props);
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
							Messages.bind(Messages.ProjectANTPreferences_unable_to_process_custom_properties,
							propertiesFile.getAbsolutePath()), e));
				}
				
			} else {
				throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
						Messages.bind(Messages.ProjectANTPreferences_unable_to_find_custom_properties,
								propertiesFile.getAbsolutePath())));
			}
		} else {
			throw new CoreException(new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
					Messages.bind(Messages.ProjectANTPreferences_unable_to_find_custom_properties,
							"null"))); //$NON-NLS-1$
		}
	}

	
	private void addCustomProperties(Properties props) {
		if (props != null) {
			// propertyNames also yields names from the Properties defaults, and getProperty
			// returns null for non-String values, which are then skipped.
			Enumeration propertyNames = props.propertyNames();
			while(propertyNames.hasMoreElements()) {
				String name = propertyNames.nextElement().toString();
				String value = props.getProperty(name);
				if (value != null) {
					addCustomProperty(name, value);
				}
			}
		}
	}
	/**
	 * Names come back in HashMap iteration order, not insertion order; an empty map gives an empty
	 * array.
	 */
	public String[] getCustomProperties() {
		Set vars = fProps.keySet();
		String[] ret = new String[vars.size()];
		ret = (String[]) vars.toArray(ret);
		return ret;
	}
	public String getCustomPropertyValue(String propName) {
		return (String)fProps.get(propName);
	}


	public void clearCustomProperties() {
		fProps.clear();
	}

	private void serializeProps() {
		StringBuffer buf = new StringBuffer();
		Iterator iter = fProps.keySet().iterator();
		while (iter.hasNext()) {
			String name = (String) iter.next();
			String val = (String) fProps.get(name);
			buf.append(name);
			buf.append(ProjectANTPreferences.DELIM);
			// A null value is written as an empty field and so reads back as "".
			if (val != null) {
				buf.append(val);
			}
			buf.append(ProjectANTPreferences.DELIM);
		}
		// The string goes to whichever store is active now, which may differ from the one
		// deserProps read.
		if (fScoped.isProjectScope()) {
			fScoped.getProjectPreferences().put("pkg.dev.ant.custom.props", buf.toString()); //$NON-NLS-1$
		} else {
			setRawCustomProps(buf.toString());
		}
		
	}
	private void deserProps() {
		String val = null;
		if (fScoped.isProjectScope()) {
			val = fScoped.getProjectPreferences().get("pkg.dev.ant.custom.props", ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			val = super.getRawCustomProps();
		}
		if (val == null || val.length() <= 0) {
			return;
		}
		// With delimiters returned as tokens, a$1$b$$ yields a, $, 1, $, b, $, $, and nextField
		// pairs these back into a=1 and b="".
		StringTokenizer token = new StringTokenizer(val, ProjectANTPreferences.DELIM, true);
		while (token.hasMoreTokens()) {
			String name = nextField(token);
			String value = nextField(token);
			fProps.put(name, value);
		}
	}

	/**
	 * Reads one field and its trailing separator; an empty field gives "".
	 */
	private static String nextField(StringTokenizer token) {
		String field = token.nextToken();
		if (ProjectANTPreferences.DELIM.equals(field)) {
			return ""; //$NON-NLS-1$
		}
		// Skips the separator that follows a non-empty field; for an empty field the delimiter
		// already read serves as that separator.
		token.nextToken();
		return field;
	}

	public void removeCustomProperty(String name) {
		fProps.remove(name);
	}

	/**
	 * Save the project preferences.
	 */
	public void save() {
		// Serializes first so the flush below includes the current map; failures of either flush
		// are logged, not thrown.
		serializeProps();
		if (fScoped.isProjectScope()) {
			try {
				fScoped.save();
			} catch (CoreException e) {
				CICDevCore.getDefault().logException(e);
			}
		} else {
			try {
				fCorePrefs.flush();
			} catch (BackingStoreException e) {
				CICDevCore.getDefault().logException(e);
			}
		}
	}

}
