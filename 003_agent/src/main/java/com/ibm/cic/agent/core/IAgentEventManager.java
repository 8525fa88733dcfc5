package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

public interface IAgentEventManager extends IAgentObserverRegistrar {

	/**
	 * The status is transient; it is dropped if the event is serialized.
	 */
	final class AgentJobEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private transient IStatus status;

		/**
		 * No status is set before a job runs; getStatus then returns null.
		 */
		public AgentJobEvent(AgentJob job) {
			this(job, null);
		}

		public AgentJobEvent(AgentJob job, IStatus status) {
			super(job);
			this.status = status;
		}

		public AgentJob getAgentJob() {
			// The source is always the job given to the constructor.
			return (AgentJob) getSource();
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/**
	 * Carries the whole set of jobs of one session as its source; the status is transient and null
	 * before the session.
	 */
	final class AgentSessionEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		private transient IStatus status;

		public AgentSessionEvent(AgentJob[] jobs) {
			this(jobs, null);
		}

		public AgentSessionEvent(AgentJob[] jobs, IStatus status) {
			super(jobs);
			this.status = status;
		}

		public AgentJob[] getAgentJobs() {
			// The source is always the job array given to the constructor.
			return (AgentJob[]) getSource();
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/**
	 * Event for a phase of one offering or fix; the status may be null if the caller passes none.
	 */
	class AgentPhaseEvent extends EventObject {
		/**
		 * Phase name used by every fetch-complete event.
		 */
		public static final String PHASE_FETCH_NAME = "Download artifacts"; //$NON-NLS-1$

		private final String phaseName;
		private final IStatus status;
		private final IOfferingOrFix offeringOrFix;

		public AgentPhaseEvent(Object source, IOfferingOrFix offeringOrFix, String phaseName,
				IStatus status) {
			super(source);
			this.phaseName = phaseName;
			this.status = status;
			this.offeringOrFix = offeringOrFix;
		}

		public String getPhaseName() {
			return phaseName;
		}

		public IStatus getStatus() {
			return status;
		}
		
		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}
	}

	/**
	 * Takes a snapshot of the download totals when it is built; setters let listeners replace them
	 * afterwards.
	 */
	final class AgentFetchCompletePhaseEvent extends AgentPhaseEvent {
		private long downloadedArtifactsSize;
		private long artifactsSize;
		/**
		 * Starts empty and holds one entry per partial download, in the order given.
		 */
		private List partiallyDownloadedArtifactsInfo = new LinkedList();

		public AgentFetchCompletePhaseEvent(Object source, IOfferingOrFix offeringOrFix, IStatus status,
				CacheManager.ArtifactsToDownload downloaded) {
			super(source, offeringOrFix, PHASE_FETCH_NAME, status);
			downloadedArtifactsSize = downloaded.getDownloadedArtifactsSize();
			artifactsSize = downloaded.getAssignedArtifactsSize();
			List partialDownloads = downloaded.getPartialDownloads();
			for (Iterator iterator = partialDownloads.iterator(); iterator.hasNext();) {
				Object dip = iterator.next();
				Object artifact = CacheManager.ArtifactsToDownload.getPartialArtifact(dip);
				// The artifact is turned into its text form, so a null artifact gives the name
				// "null".
				partiallyDownloadedArtifactsInfo.add(new PartiallyDownloadedArtifactInfo(String.valueOf(artifact),
						CacheManager.ArtifactsToDownload.getPartialDownloadSize(dip)));
			}
		}

		public long getDownloadedArtifactsSize() {
			return downloadedArtifactsSize;
		}

		public void setDownloadedArtifactsSize(long downloadedArtifactsSize) {
			this.downloadedArtifactsSize = downloadedArtifactsSize;
		}

		public long getArtifactsSize() {
			return artifactsSize;
		}

		public void setArtifactsSize(long artifactsSize) {
			this.artifactsSize = artifactsSize;
		}

		public List getPartiallyDownloadedArtifactsInfo() {
			return partiallyDownloadedArtifactsInfo;
		}

		public void setPartiallyDownloadedArtifactsInfo(List partiallyDownloadedArtifactsInfo) {
			this.partiallyDownloadedArtifactsInfo = partiallyDownloadedArtifactsInfo;
		}

		/**
		 * Name and size of one artifact that was only partly downloaded.
		 */
		public final static class PartiallyDownloadedArtifactInfo {
			private String name;
			private long size;

			public PartiallyDownloadedArtifactInfo(String name, long size) {
				super();
				this.name = name;
				this.size = size;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public long getSize() {
				return size;
			}

			public void setSize(long size) {
				this.size = size;
			}
		}
	}

	/**
	 * Listener interface for session events
	 */
	interface AgentSessionListener extends EventListener {
		/**
		 * Notification that a new install session is about to begin
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @param jobEvent
		 *            event object
		 * @return status<br/>
		 *         error {@link IStatus#getException() exception} to abort
		 *         install <br/>
		 *         warning {@link IStatus#getException() exception} to notify of
		 *         event and continue <br/>
		 *         ok {@link IStatus#getException() no exception} to allow
		 *         the offering or fix install to proceed
		 */
		IStatus beforeInstallSession(AgentSessionEvent jobEvent);

		/**
		 * Notification that an install session has completed
		 * 
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @param jobEvent
		 *            event
		 */
		void afterInstallSession(AgentSessionEvent jobEvent);

		/**
		 * Notification that a new uninstall session is about to begin
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @return status <br/>
		 *         error @{link IStatus#getException() exception} to abort
		 *         uninstall <br/>
		 *         warning @{link IStatus#getException() exception} to notify of
		 *         event and continue <br/>
		 *         ok @{link IStatus#getException() no exception} to allow
		 *         the offering or fix uninstall to proceed
		 * 
		 * @param jobEvent
		 *            event
		 */
		IStatus beforeUninstallSession(AgentSessionEvent jobEvent);

		/**
		 * Notification that an uninstall session has completed
		 * 
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @param jobEvent
		 */
		void afterUninstallSession(AgentSessionEvent jobEvent);
	}
	
	
	/**
	 * Told when download of an offering or fix begins.
	 */
	public interface BeginFetchListener extends EventListener {
		void beginFetch(AgentPhaseEvent phaseEvent);
	}
	
	/**
	 * Told when download of an offering or fix ends, with the downloaded sizes.
	 */
	public interface FetchCompletedListener extends EventListener {
		void fetchCompleted(AgentFetchCompletePhaseEvent phaseEvent);
	}
	
	/**
	 * Per-offering-or-fix counterpart of the session listener.
	 */
	interface AgentJobListener extends EventListener {
		/**
		 * Notification that an install is about to begin
		 * 
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @param jobEvent
		 * @return status<br/>
		 *         error {@link IStatus#getException() exception} to abort
		 *         install <br/>
		 *         warning {@link IStatus#getException() exception} to notify of
		 *         event and continue <br/>
		 *         ok {@link IStatus#getException() no exception} to allow
		 *         install to continue execution of install
		 */
		IStatus beforeInstallOfferingOrFix(AgentJobEvent jobEvent);

		/**
		 * Notification that an install has completed
		 * 
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @param jobEvent
		 */
		void afterInstallOfferingOrFix(AgentJobEvent jobEvent);

		/**
		 * Notification that a new uninstall is about to begin
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @return status <br/>
		 *         error @{link IStatus#getException() exception} to abort
		 *         uninstall <br/>
		 *         warning @{link IStatus#getException() exception} to notify of
		 *         event and continue <br/>
		 *         ok @{link IStatus#getException() no exception} to allow
		 *         uninstall to continue
		 * 
		 * @param jobEvent
		 *            event
		 */
		IStatus beforeUninstallOfferingOrFix(AgentJobEvent jobEvent);

		/**
		 * Notification that an uninstall has completed
		 * 
		 * 
		 * @noextend not intended to be extended by clients
		 * 
		 * @param jobEvent
		 */
		void afterUninstallOfferingOrFix(AgentJobEvent jobEvent);
	}

	/**
	 * Notify before installation session of offerings / fixes begins
	 * 
	 * @param jobs
	 */
	void fireBeforeInstallSession(AgentJob[] jobs);

	/**
	 * Notify before installation of offering / fix begins
	 * 
	 * @param job
	 */
	void fireBeforeInstallOfferingOrFix(AgentJob job);

	/**
	 * Notify after installation of offering / fix
	 * 
	 * @param job
	 */
	void fireAfterInstallOfferingOrFix(AgentJob job, IStatus status);

	/**
	 * Notify after installation session of offerings / fixes
	 * 
	 * @param jobs
	 */
	void fireAfterInstallSession(AgentJob[] jobs, IStatus status);

	/**
	 * Notify before uninstall of offerings / fixes
	 * 
	 * @param jobs
	 */
	void fireBeforeUninstallSession(AgentJob[] jobs);

	/**
	 * Notify before uninstall of offering / fix
	 * 
	 * @param job
	 */
	void fireBeforeUninstallOfferingOrFix(AgentJob job);

	/**
	 * Notify after uninstall of offering / fix
	 * 
	 * @param job
	 */
	void fireAfterUninstallOfferingOrFix(AgentJob job, IStatus status);

	/**
	 * Notify after uninstall session of offerings / fixes
	 * 
	 * @param jobs
	 */
	void fireAfterUninstallSession(AgentJob[] jobs, IStatus status);
	
	/**
	 * Notifies begin-fetch listeners for one offering or fix.
	 */
	void fireBeginFetch(Object source, IOfferingOrFix offeringOrFix, CicMultiStatus status);
	
	/**
	 * Builds a fetch-complete event from the download totals and notifies listeners.
	 */
	void fireFetchCompleted(Object source, IOfferingOrFix offeringOrFix, CicMultiStatus status, CacheManager.ArtifactsToDownload downloaded);

}
