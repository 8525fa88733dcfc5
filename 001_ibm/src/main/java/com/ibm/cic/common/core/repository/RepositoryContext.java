package com.ibm.cic.common.core.repository;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * The named contexts repositories are read in. The "InstallKit" context
 * ({@link IInstallKitContext}) and the enclosing repository contexts
 * ({@link IEnclosingRepositoryContext}, {@link IEnclosingVolumeRepositoryContext}) always exist.
 */
public class RepositoryContext {

	public static final String INSTALL_KIT = "InstallKit"; //$NON-NLS-1$
	public static final String ENCLOSING_REPOSITORY = "EnclosingRepository"; //$NON-NLS-1$
	public static final String ENCLOSING_VOLUME_REPOSITORY = "EnclosingVolumeRepository"; //$NON-NLS-1$

	private static final RepositoryContext instance = new RepositoryContext();

	private final Map contexts = new HashMap();

	private RepositoryContext() {
		contexts.put(INSTALL_KIT, new InstallKitContext());
		contexts.put(ENCLOSING_REPOSITORY, new EnclosingContext(ENCLOSING_REPOSITORY));
		contexts.put(ENCLOSING_VOLUME_REPOSITORY, new EnclosingContext(ENCLOSING_VOLUME_REPOSITORY));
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

	/**
	 * The context of a repository inside another: its value is the context's name and the
	 * repository's path within the enclosing one, name=path.
	 */
	private static class EnclosingContext implements IEnclosingRepositoryContext, IEnclosingVolumeRepositoryContext {
		private final String name;

		EnclosingContext(String name) {
			this.name = name;
		}

		public String getContextValue(IPath sitePath) {
			return name + '=' + sitePath.toPortableString();
		}
	}
}
