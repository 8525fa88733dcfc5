package com.ibm.cic.common.core.iwm.internal.model;

import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.Util;

import java.util.Properties;

import org.eclipse.core.runtime.IStatus;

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

	/**
	 * Tells the repository's iwm.notifyInstallComplete.url that the offering's install ended with
	 * the status; nothing is sent when the repository names no valid URL.
	 */
	public void notifyOfferingInstallComplete(IOffering offering, IStatus status, Properties properties) {
		String url = getProperty("iwm.notifyInstallComplete.url"); //$NON-NLS-1$
		if (Util.isValidUrl(url))
			IwmUtils.notifyOfferingInstallComplete(url, offering, null, status, properties);
	}

	public void notifyBeginFetch(IOffering offering, String phaseName, Properties properties) {
		String url = getProperty("iwm.notifyBeginDownload.url"); //$NON-NLS-1$
		if (Util.isValidUrl(url))
			IwmUtils.notifyBeginFetch(url, offering, phaseName, properties);
	}

	public void notifyFetchComplete(IOffering offering, String phaseName, String status, long artifactsSize, long downloadedSize,
			Properties properties) {
		String url = getProperty("iwm.notifyDownloadComplete.url"); //$NON-NLS-1$
		if (Util.isValidUrl(url))
			IwmUtils.notifyFetchComplete(url, offering, phaseName, status, artifactsSize, downloadedSize, properties);
	}

	public String toString() {
		return String.valueOf(repository);
	}
}
