package com.ibm.cic.common.core.iwm.internal.model;

import com.ibm.cic.common.core.repository.IRepository;

/**
 * A repository that asks to be told about installs and downloads of its offerings: its site
 * properties name the URLs (iwm.*) the notifications go to.
 */
public class IwmRepository {

	/** Prefix of the site properties of such a repository. */
	public static final String PROPERTY_PREFIX = "iwm."; //$NON-NLS-1$

	private final IRepository repository;

	public IwmRepository(IRepository repository) {
		this.repository = repository;
	}

	public IRepository getRepository() {
		return repository;
	}

	/**
	 * @return the trimmed site property of the repository, or null
	 */
	public String getProperty(String name) {
		String value = repository.getSiteProperties().getProperties().getProperty(name);
		return value == null ? null : value.trim();
	}

	public String toString() {
		return String.valueOf(repository);
	}
}
