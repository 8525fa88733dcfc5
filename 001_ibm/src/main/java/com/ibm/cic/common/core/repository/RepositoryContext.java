package com.ibm.cic.common.core.repository;

import java.util.HashMap;
import java.util.Map;

/**
 * The named contexts repositories are read in. The "InstallKit" context
 * ({@link IInstallKitContext}) always exists.
 */
public class RepositoryContext {

	public static final String INSTALL_KIT = "InstallKit"; //$NON-NLS-1$

	private static final RepositoryContext instance = new RepositoryContext();

	private final Map contexts = new HashMap();

	private RepositoryContext() {
		contexts.put(INSTALL_KIT, new InstallKitContext());
	}

	public static RepositoryContext getInstance() {
		return instance;
	}

	/**
	 * The context of the name, or null when there is none.
	 */
	public synchronized Object findContext(String name) {
		return contexts.get(name);
	}

	private static class InstallKitContext implements IInstallKitContext {
		private IProvideAgentVersions provider;

		public synchronized void setInstalledAgentVersions(IProvideAgentVersions provider) {
			this.provider = provider;
		}

		public synchronized IProvideAgentVersions getInstalledAgentVersions() {
			return provider;
		}
	}
}
