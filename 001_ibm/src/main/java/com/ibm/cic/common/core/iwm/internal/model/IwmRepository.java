package com.ibm.cic.common.core.iwm.internal.model;

import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;

/**
 * A repository that asks to be told about installs and downloads of its offerings: its site
 * properties name the URLs (iwm.*) the notifications go to.
 */
public class IwmRepository {

	/** Prefix of the site properties of such a repository. */
	public static final String PROPERTY_PREFIX = "iwm."; //$NON-NLS-1$

	/** Names of the offerings whose nurturing answers were sent, by repository location. */
	private static final Map nurturedOfferings = new HashMap(); // Map<String, List<String>>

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

	/**
	 * @return the questions (MultipleChoiceQuestion) at the repository's iwm.nurturingQuestions.url,
	 *         none when it names no valid URL
	 */
	public List getNurtureQuestions() {
		String url = getProperty("iwm.nurturingQuestions.url"); //$NON-NLS-1$
		if (Util.isValidUrl(url))
			return IwmUtils.fetchNurtureQuestions(url);
		return new ArrayList();
	}

	/** @return the names of the offerings whose answers this repository was sent */
	public List getNurturedOfferingsList() {
		synchronized (nurturedOfferings) {
			List names = (List) nurturedOfferings.get(repository.getLocationStr());
			return names == null ? Collections.EMPTY_LIST : new ArrayList(names);
		}
	}

	/**
	 * Sends the answers to the questions about the offering to the repository's
	 * iwm.notifyNurtureAnswers.url; once sent, the offering counts as nurtured.
	 */
	public void notifyNurturingAnswers(IOffering offering, List questions, Properties properties) {
		String url = getProperty("iwm.notifyNurtureAnswers.url"); //$NON-NLS-1$
		if (!Util.isValidUrl(url) || !IwmUtils.notifyNurturingAnswers(url, offering, questions, properties))
			return;
		synchronized (nurturedOfferings) {
			List names = (List) nurturedOfferings.get(repository.getLocationStr());
			if (names == null)
				nurturedOfferings.put(repository.getLocationStr(), names = new ArrayList());
			names.add(offering.getName());
		}
	}

	public String toString() {
		return String.valueOf(repository);
	}
}
