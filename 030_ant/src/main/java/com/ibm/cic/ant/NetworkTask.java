/*
 * Base for Ant tasks that reach remote repositories. Ant attribute setters store network settings
 * in a preference modifier, which subclasses apply with setNetworkPreferences, undo with
 * unsetNetworkPreferences and can log with dumpNetPrefs. Helper methods walk lists of URLOrDirType
 * elements and log each location. They then open the locations as p2 metadata sources, as p2
 * artifact sources or as repositories added to a RepositoryGroup, or they just return the location
 * strings. setupLogFormatter changes how console log entries are printed.
 */
package com.ibm.cic.ant;

import com.ibm.cic.ant.types.URLOrDirType;
import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.logging.ConsoleLog;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.LogEntry;
import com.ibm.cic.common.logging.LogManager;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.RepositoryManager;
import com.ibm.cic.dev.core.preferences.internal.NetworkPreferenceModifier;
import com.ibm.cic.dev.p2.internal.AggregateArtifactLocator;
import com.ibm.cic.dev.p2.internal.AggregateP2Locator;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class NetworkTask extends CicTask {

	/**
	 * Holds the values given through the Ant setters below; one instance per task, shared by every
	 * setter and by the set/unset pair.
	 */
	private NetworkPreferenceModifier fNetPrefs;

	public NetworkTask() {
		fNetPrefs = new NetworkPreferenceModifier();
	}

	/**
	 * Set the read timeout
	 * 
	 * @param readTimeout
	 *            the read timeout
	 */
	public void setReadTimeout(Integer readTimeout) {
		// Like the other setters, this only records the value; nothing takes effect until
		// setNetworkPreferences is called.
		fNetPrefs.setReadTimeout(readTimeout);
	}

	/**
	 * Set the connect timeout
	 * 
	 * @param connectTimeout
	 *            the Connect timeout
	 */
	public void setConnectTimeout(Integer connectTimeout) {
		fNetPrefs.setConnectTimeout(connectTimeout);
	}

	/**
	 * Set the download auto retry count
	 * 
	 * @param downloadAutoRetryCount
	 *            the number of download retries
	 */
	public void setDownloadAutoRetryCount(Integer downloadAutoRetryCount) {
		fNetPrefs.setDownloadAutoRetryCount(downloadAutoRetryCount);
	}

	/**
	 * Set the setting of SSL NonSecure mode key
	 * 
	 * @param sslNonsecureMode
	 *            True for Mode with nonsecure site accept
	 */
	public void setSSLNonsecureMode(Boolean sslNonsecureMode) {
		fNetPrefs.setSSLNonsecureMode(sslNonsecureMode);
	}

	/**
	 * Set the setting of HttpDisable Preemptive Authentication key
	 * 
	 * @param v
	 *            the setting
	 */
	public void setHttpDisablePreemptiveAuthentication(Boolean v) {
		fNetPrefs.setHttpDisablePreemptiveAuthentication(v);
	}

	/* Logs the current network settings */
	protected void dumpNetPrefs() {
		log("     Network Settings:"); //$NON-NLS-1$
		log("       Connection Timeout: " + fNetPrefs.getConnectTimeout().toString()); //$NON-NLS-1$
		log("       Read Timeout: " + fNetPrefs.getReadTimeout().toString()); //$NON-NLS-1$
		log("       Auto Retry Count: " + fNetPrefs.getDownloadAutoRetryCount().toString()); //$NON-NLS-1$
		log("       Disable Preemtive Authentication " + //$NON-NLS-1$
				fNetPrefs.getHttpDisablePreemptiveAuthentication().toString());
		log("       SSL Non-secure mode: " + fNetPrefs.getSSLNonsecureMode().toString()); //$NON-NLS-1$
	}

	/**
	 * Set the network preferences
	 */
	protected void setNetworkPreferences() {
		// Applies the recorded values; unsetNetworkPreferences is its counterpart.
		fNetPrefs.setPreferences();
	}

	protected void unsetNetworkPreferences() {
		fNetPrefs.unsetPreferences();
	}

	protected void setupLogFormatter() {

		// The formatter is replaced only when exactly one ConsoleLog listener exists; with none or
		// several, output formatting stays as it was.
		List list = LogManager.getListeners(ConsoleLog.class);
		ConsoleLog clog = null;

		// change the log output (remove level logging) if there's only
		// one Console
		if (list.size() == 1) {
			clog = (ConsoleLog) list.get(0);
			clog.setFormatter(new ConsoleLog.IFormatter() {
				public void format(StringBuffer sb, long startTime, LogEntry entry) {
					int level = entry.getLevel();

					// DEBUG entries get the full heading built with startTime, while ERROR,
					// WARNING and NOTE show only their level heading. Any other level, such as
					// plain info, prints the message with no heading.
					if (level == Level.DEBUG) {
						ConsoleLog.formatFullHeading(sb, entry, startTime);
					} else if (level == Level.ERROR || level == Level.WARNING || level == Level.NOTE) {
						ConsoleLog.formatLevelHeading(sb, entry);
					} else {
						ConsoleLog.formatNoHeading(sb, entry);
					}
				}
			});
		}
	}

	/**
	 * Opens each listed location as a p2 metadata source and wraps them, in list order, in one
	 * AggregateP2Locator. An entry whose getURI returns null is still logged but skipped, so the
	 * locator can hold fewer sources than the list has entries. A failing open propagates its
	 * CoreException.
	 */
	protected AggregateP2Locator openP2Metadata(IP2Session session, List UrlorDirTypeList, IOpLogger log) throws CoreException {
		Iterator iter = UrlorDirTypeList.iterator();
		ArrayList repos = new ArrayList(UrlorDirTypeList.size());
		while (iter.hasNext()) {
			URLOrDirType urlOrDir = (URLOrDirType) iter.next();
			log.logInfo("Opening P2 Metadata Repository " + urlOrDir.getLocationStr());
			URI uri = urlOrDir.getURI();
			if (uri != null) {
				IP2MetadataSource src = session.openExistingMetadataSource(uri, new NullProgressMonitor());
				repos.add(src);
			}
		}
		return new AggregateP2Locator((IP2MetadataSource[]) repos.toArray(new IP2MetadataSource[repos.size()]));
	}

	/**
	 * Same walk as openP2Metadata but for artifact repositories: null URIs are skipped and the
	 * opened sources are wrapped in an AggregateArtifactLocator, passing false as its second
	 * argument.
	 */
	protected IP2ArtifactLocator openP2Artifacts(IP2ArtifactSession session, List UrlOrDirTypeList, IOpLogger log) throws CoreException {
		Iterator iter = UrlOrDirTypeList.iterator();
		ArrayList repos = new ArrayList(UrlOrDirTypeList.size());
		while (iter.hasNext()) {
			URLOrDirType urlOrDir = (URLOrDirType) iter.next();
			log.logInfo("Opening P2 Artifact Repository " + urlOrDir.getLocationStr());
			URI uri = urlOrDir.getURI();
			if (uri != null) {
				IP2ArtifactSource art = session.openExistingArtifactSource(uri, new NullProgressMonitor());
				repos.add(art);
			}
		}
		return new AggregateArtifactLocator((IP2ArtifactSource[]) repos.toArray(new IP2ArtifactSource[repos.size()]), false);
	}

	/**
	 * Uses the location string rather than the URI, so no entry is skipped. Locations are opened
	 * into the group in turn. The first status with ERROR severity is thrown as a CoreException
	 * and stops the loop, while repositories opened before it remain in the group. OK or warning
	 * statuses let the loop continue.
	 */
	public void openCicRepos(List UrlOrDirTypeList, RepositoryGroup group, IOpLogger log) throws CoreException {
		Iterator iter = UrlOrDirTypeList.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			log.logInfo("Opening CIC Repository " + type.getLocationStr());
			IStatus status = RepositoryManager.getInstance().openAsService(group, type.getLocationStr(), new NullProgressMonitor());
			if (status.matches(IStatus.ERROR)) {
				throw new CoreException(status);
			}
		}

	}

	/**
	 * @param UrlOrDirTypeList
	 *            list of URLOrDirType elements
	 * @return the location strings of the given elements
	 */
	public static String[] toLocations(List UrlOrDirTypeList) {
		// Keeps list order and yields one string per element; an empty list gives an empty array.
		ArrayList list = new ArrayList(UrlOrDirTypeList.size());
		Iterator iter = UrlOrDirTypeList.iterator();
		while (iter.hasNext()) {
			URLOrDirType type = (URLOrDirType) iter.next();
			list.add(type.getLocationStr());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
}
