/*
 * Sends notifications to an external URL when an offering starts fetching, finishes fetching, or
 * finishes installing. The "before" callbacks return OK, and the session and uninstall callbacks
 * do nothing. Each notifying callback drops events without an offering, gets the target URL from
 * getNotificationUrl, and calls IwmUtils only if Util.isValidUrl accepts that URL. Fetch
 * completion also turns the event status into a string: a fixed word for OK or cancel, otherwise
 * nested status/severity/message markup built recursively. Every call passes the shared properties
 * from Utils.getIwmMessageProperties.
 */
package com.ibm.cic.agent.internal.core.notify;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentEventManager.AgentFetchCompletePhaseEvent;
import com.ibm.cic.agent.core.IAgentEventManager.AgentJobEvent;
import com.ibm.cic.agent.core.IAgentEventManager.AgentJobListener;
import com.ibm.cic.agent.core.IAgentEventManager.AgentPhaseEvent;
import com.ibm.cic.agent.core.IAgentEventManager.AgentSessionEvent;
import com.ibm.cic.agent.core.IAgentEventManager.AgentSessionListener;
import com.ibm.cic.agent.core.IAgentEventManager.BeginFetchListener;
import com.ibm.cic.agent.core.IAgentEventManager.FetchCompletedListener;
import com.ibm.cic.agent.core.UpdateOfferingJob;
import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.CompositeRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.Util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AgentListener implements AgentJobListener, AgentSessionListener, BeginFetchListener, FetchCompletedListener {

	private static final String ERROR = "Error";
	private static final String WARN = "Warn";
	private static final String INFO = "Info";

	private static final String SUCCESSFUL_MESSAGE = "Successful";
	private static final String CANCELLED_MESSAGE = "Cancelled";

	private static final String STATUS_BEGIN = "<status>";
	private static final String STATUS_END = "</status>";
	private static final String SERVERITY_BEGIN = "<severity>";
	private static final String SEVERITY_END = "</severity>";
	private static final String MESSAGE_BEGIN = "<message>";
	private static final String MESSAGE_END = "</message>";
	private static final String EXCEPTION_BEGIN = "<exception>";
	private static final String EXCEPTION_END = "</exception>";
	private static final String EXCEPTION_MESSAGE_BEGIN = "<msg>";
	private static final String EXCEPTION_MESSAGE_END = "</msg>";
	private static final String STACK_TRACE_BEGIN = "<stack-element>";
	private static final String STACK_TRACE_END = "</stack-element>";

	public static final String OPERATION_INSTALL = "install";

	/**
	 * @see AgentSessionListener#beforeInstallSession(AgentSessionEvent)
	 */
	public IStatus beforeInstallSession(AgentSessionEvent event) {

		return Status.OK_STATUS;
	}

	/**
	 * @see AgentJobListener#beforeInstallOfferingOrFix(AgentJobEvent)
	 */
	public IStatus beforeInstallOfferingOrFix(AgentJobEvent event) {

		return Status.OK_STATUS;
	}

	/**
	 * @see AgentJobListener#afterInstallOfferingOrFix(AgentJobEvent)
	 */
	public void afterInstallOfferingOrFix(AgentJobEvent event) {
		AgentJob job = event.getAgentJob();
		IOffering offering = job.getOffering();
		// A job with no offering sends no notification.
		if (offering == null) {
			return;
		}
		IOffering updatedOffering = null;
		// Only an update job supplies a second, updated offering; for any other job null is passed
		// along in its place.
		if (job instanceof UpdateOfferingJob) {
			UpdateOfferingJob updateJob = (UpdateOfferingJob) job;
			updatedOffering = updateJob.getUpdatedOffering();
		}
		String url = getNotificationUrl("iwm.notifyInstallComplete.url", offering); //$NON-NLS-1$
		// Nothing is sent unless the resolved property holds a URL that Util.isValidUrl accepts.
		if (Util.isValidUrl(url)) {
			IwmUtils.notifyOfferingInstallComplete(url, offering, updatedOffering, event.getStatus(), Utils.getIwmMessageProperties());
		}
	}

	/**
	 * First reads the property from the offering's own repository. If that gives null or an empty
	 * string, it finds the base offering in the agent's repository group and reads the property
	 * from that offering's raw repository instead. The result stays null or empty when neither
	 * repository has the property or no base offering is found.
	 */
	private String getNotificationUrl(String property, IOffering offering) {
		IRepository repository = offering.getRepository();
		String url = getRepositoryProperty(property, repository);
		if (url == null || url.length() == 0) {
			IRepositoryGroup group = Agent.getInstance().getRepositoryGroup();
			offering = OfferingUtil.getBaseOffering(group, offering);
			if (offering != null) {
				repository = RepositoryUtils.getRawRepository(offering.getRepository());
				// A composite repository groups others, so the property is read from the member
				// repository that provides this offering, in its raw form.
				if (repository instanceof CompositeRepository) {
					CompositeRepository composite = (CompositeRepository) repository;
					repository = RepositoryUtils.getRawRepository(composite.getProviderRepository(offering));
				}
				url = getRepositoryProperty(property, repository);
			}
		}
		return url;
	}

	/**
	 * Looks in the site properties of the raw repository. Trimming turns a value of "  " into "",
	 * which getNotificationUrl then treats as unset.
	 */
	private String getRepositoryProperty(String property, IRepository repository) {
		IRepository repo = RepositoryUtils.getRawRepository(repository);
		if (repo == null){
			return null;
		}
		String value = repo.getSiteProperties().getProperty(property);
		return value == null ? null : value.trim();
	}

	/**
	 * @see AgentSessionListener#afterInstallSession(AgentSessionEvent)
	 */
	public void afterInstallSession(AgentSessionEvent event) {
		// don't use this notification
	}

	/**
	 * @see AgentSessionListener#beforeUninstallSession(AgentSessionEvent)
	 */
	public IStatus beforeUninstallSession(AgentSessionEvent event) {

		return Status.OK_STATUS;
	}

	/**
	 * @see AgentJobListener#beforeUninstallOfferingOrFix(AgentJobEvent)
	 */
	public IStatus beforeUninstallOfferingOrFix(AgentJobEvent event) {

		return Status.OK_STATUS;
	}

	/**
	 * @see AgentJobListener#afterUninstallOfferingOrFix(AgentJobEvent)
	 */
	public void afterUninstallOfferingOrFix(AgentJobEvent event) {
		// intentionally blank

	}

	/**
	 * @see AgentSessionListener#afterUninstallSession(AgentSessionEvent)
	 */
	public void afterUninstallSession(AgentSessionEvent event) {
		// intentionally blank

	}

	/**
	 * @see BeginFetchListener#beginFetch(AgentPhaseEvent)
	 */
	public void beginFetch(AgentPhaseEvent event) {
		IOfferingOrFix of = event.getOfferingOrFix();
		// Only offerings are reported; any other kind of item ends the callback here.
		if(!(of instanceof IOffering)){
			return;
		}
		IOffering offering = (IOffering)of;
		String url = getNotificationUrl("iwm.notifyBeginDownload.url", offering);
		if (Util.isValidUrl(url)) {
			IwmUtils.notifyBeginFetch(url, offering, event.getPhaseName(), Utils.getIwmMessageProperties());
		}
	}

	/**
	 * Status filter used when the root status has a blank message. It visits child statuses as
	 * well and keeps one only if its severity is at least the root's and its message is not blank.
	 * With an ERROR (4) root, a WARNING (2) child is dropped, while an ERROR child with text is
	 * kept.
	 */
	private static class FetchCompletedStatusFilter implements MultiStatusUtil.IStatusFilter {
		IStatus status;

		public FetchCompletedStatusFilter(IStatus status) {
			this.status = status;
		}

		public boolean considerChildren() {
			return true;
		}

		public boolean include(IStatus st) {
			if ((st.getSeverity() >= status.getSeverity()) && (st.getMessage().trim().length() != 0)) {
				return true;
			}
			return false;
		}
	}

	/**
	 * @see FetchCompletedListener#fetchCompleted(AgentFetchCompletePhaseEvent)
	 */
	public void fetchCompleted(AgentFetchCompletePhaseEvent event) {
		IOfferingOrFix of = event.getOfferingOrFix();
		if(!(of instanceof IOffering)){
			return;
		}
		IOffering offering = (IOffering)of;
		
		String url = getNotificationUrl("iwm.notifyDownloadComplete.url", offering);
		if (Util.isValidUrl(url)) {
			// The status text is built only after the URL is accepted, so no formatting work is
			// done when nothing will be sent.
			String status = getStatusMessage(event);
			IwmUtils.notifyFetchComplete(url, offering, event.getPhaseName(), status, event.getArtifactsSize(), event.getDownloadedArtifactsSize(), Utils
					.getIwmMessageProperties());
		}
	}

	/**
	 * Checks run in a fixed order: OK gives "Successful" and cancel gives "Cancelled", even if the
	 * status carries a message. Any other status is formatted as markup.
	 */
	private String getStatusMessage(AgentFetchCompletePhaseEvent event) {
		String message;
		IStatus status = event.getStatus();
		if (status.isOK()) {
			message = SUCCESSFUL_MESSAGE;
		} else if (status.matches(IStatus.CANCEL))
			message = CANCELLED_MESSAGE;
		else if (status.getMessage().trim().length() > 0) {
			message = getFormattedStatusMessage(status);
		} else {
			IStatus filteredStatus = MultiStatusUtil.newFilteredStatus(status.getMessage().trim(), status, new FetchCompletedStatusFilter(status));
			message = getFormattedStatusMessage(filteredStatus);
		}
		return message;
	}

	/**
	 * Recursive, with each child nested inside its parent's status element. An ERROR status "Disk
	 * full" with no exception and no children gives
	 * <status><severity>Error</severity><message>Disk full</message></status>. When there is an
	 * exception, only its toString and its first stack frame are written.
	 */
	private String getFormattedStatusMessage(IStatus st) {
		StringBuffer buf = new StringBuffer();
		buf.append(STATUS_BEGIN).append(SERVERITY_BEGIN).append(getFormattedSeverity(st.getSeverity())).append(SEVERITY_END).append(MESSAGE_BEGIN).append(
				st.getMessage()).append(MESSAGE_END);
		if (st.getException() != null) {
			buf.append(EXCEPTION_BEGIN).append(EXCEPTION_MESSAGE_BEGIN).append(st.getException().toString()).append(EXCEPTION_MESSAGE_END);
			StackTraceElement[] stackTrace = st.getException().getStackTrace();
			if (stackTrace.length > 0) {
				buf.append(STACK_TRACE_BEGIN).append(stackTrace[0].toString()).append(STACK_TRACE_END);
			}
			buf.append(EXCEPTION_END);
		}
		for (IStatus element : st.getChildren()) {
			buf.append(getFormattedStatusMessage(element));
		}
		buf.append(STATUS_END);
		return buf.toString();
	}

	/**
	 * Treats severity as a bit mask and adds one label per set bit, always in the order Error,
	 * Warn, Info. For example, 6 (ERROR|WARNING) gives "Error,Warn", while OK (0) and CANCEL (8)
	 * give an empty string.
	 */
	private String getFormattedSeverity(int severity) {
		StringBuffer buf = new StringBuffer();
		if ((IStatus.ERROR & severity) != 0) {
			addSeverity(buf, ERROR);
		}
		if ((IStatus.WARNING & severity) != 0) {
			addSeverity(buf, WARN);
		}
		if ((IStatus.INFO & severity) != 0) {
			addSeverity(buf, INFO);
		}
		return buf.toString();
	}

	private void addSeverity(StringBuffer buf, String severity) {
		// A comma is written only after the first label, so the list has no leading separator.
		if (buf.length() > 0) {
			buf.append(",");
		}
		buf.append(severity);
	}

	/**
	 * Finds the IwmRepository for the offering within the agent's current repository group; none
	 * of this class's callbacks use it.
	 */
	public static IwmRepository getIwmRepository(IOffering offering) {
		return IwmUtils.getIwmRepository(Agent.getInstance().getRepositoryGroup(), offering);
	}

}
