package com.ibm.cic.agent.internal.preferences;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The configuration scope of an Eclipse configuration that need not be the running one: the
 * preferences of a node live in .settings/&lt;node&gt;.prefs under the configuration location given.
 */
public class RemoteConfigurationContext implements IScopeContext {

	public static final String SCOPE = "configuration"; //$NON-NLS-1$

	private final IPath location;

	public RemoteConfigurationContext(IPath location) {
		this.location = location;
	}

	public String getName() {
		return SCOPE;
	}

	public IPath getLocation() {
		return location;
	}

	/**
	 * The node of the qualifier, loaded from its file; flush writes it back there.
	 */
	public IEclipsePreferences getNode(String qualifier) {
		return new RemoteConfigurationPreferences(location, qualifier);
	}

	private static class RemoteConfigurationPreferences extends EclipsePreferences {

		private final IPath file;

		RemoteConfigurationPreferences(IPath location, String qualifier) {
			super(null, qualifier);
			file = computeLocation(location, qualifier);
			try {
				load();
			} catch (BackingStoreException e) {
				log(new org.eclipse.core.runtime.Status(org.eclipse.core.runtime.IStatus.ERROR, SCOPE, e.getMessage(), e));
			}
		}

		protected IPath getLocation() {
			return file;
		}

		protected IEclipsePreferences getLoadLevel() {
			return this;
		}
	}
}
