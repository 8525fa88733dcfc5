/*
 * Forwards agent install and fetch events for offerings to the IwmRepository that IwmUtils finds
 * for the offering and its repository, and attaches the shared properties from Utils to each
 * notification. The install-complete, begin-fetch and fetch-completed callbacks each return early
 * when the event carries no offering or no IwmRepository is found. The other session and job
 * callbacks return OK or do nothing. For fetch completion, the event status becomes a string:
 * "Successful", "Cancelled", or a nested tag tree built recursively from each status's severity,
 * message, exception and children.
 */
package com.ibm.cic.agent.iwm.internal.ui;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.common.core.iwm.internal.model.IwmRepository;
import com.ibm.cic.common.core.iwm.internal.util.IwmUtils;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class IwmAgentListener
		implements IAgentEventManager.AgentJobListener, IAgentEventManager.AgentSessionListener, IAgentEventManager.BeginFetchListener, IAgentEventManager.FetchCompletedListener {

	private static final Logger log = Logger.getLogger(IwmAgentListener.class);

	/**
	 * Severity labels that getFormattedSeverity joins with commas when a severity has more than
	 * one bit set.
	 */
	private static final String ERROR = "Error"; //$NON-NLS-1$
	private static final String WARN = "Warn"; //$NON-NLS-1$
	private static final String INFO = "Info"; //$NON-NLS-1$
	private static final String SUCCESSFUL_MESSAGE = "Successful"; //$NON-NLS-1$
	private static final String CANCELLED_MESSAGE = "Cancelled"; //$NON-NLS-1$
	/**
	 * Tag pairs that wrap each part of a formatted status; a child's whole status element is
	 * nested inside its parent's element, before the parent's closing tag.
	 */
	private static final String STATUS_BEGIN = "<status>";//$NON-NLS-1$                        
	private static final String STATUS_END = "</status>";//$NON-NLS-1$   
	private static final String SERVERITY_BEGIN = "<severity>";//$NON-NLS-1$                        
	private static final String SEVERITY_END = "</severity>";//$NON-NLS-1$                        
	private static final String MESSAGE_BEGIN = "<message>";//$NON-NLS-1$                        
	private static final String MESSAGE_END = "</message>";//$NON-NLS-1$                        
	private static final String EXCEPTION_BEGIN = "<exception>";//$NON-NLS-1$                        
	private static final String EXCEPTION_END = "</exception>";//$NON-NLS-1$                        
	private static final String EXCEPTION_MESSAGE_BEGIN = "<msg>";//$NON-NLS-1$                        
	private static final String EXCEPTION_MESSAGE_END = "</msg>";//$NON-NLS-1$                        
	private static final String STACK_TRACE_BEGIN = "<stack-element>";//$NON-NLS-1$                        
	private static final String STACK_TRACE_END = "</stack-element>";//$NON-NLS-1$
 
	/**
	 * Always returns OK, so this listener raises no objection to the session.
	 */
	public IStatus beforeInstallSession(IAgentEventManager.AgentSessionEvent event) {
		return Status.OK_STATUS;
	}

	public IStatus beforeInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		return Status.OK_STATUS;
	}

	/**
	 * Passes the job's status object on as is, whereas fetchCompleted first converts its status to
	 * a string.
	 */
	public void afterInstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		IOffering offering = event.getAgentJob().getOffering();

		if (offering == null) {
			return;
		}

		IwmRepository iwmRepository = getIwmRepository(offering.getRepository(), offering);

		if (iwmRepository == null) {
			return;
		}

		log.debug("Notifying install completion for " + offering.getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$

		iwmRepository.notifyOfferingInstallComplete(offering, event.getStatus(), Utils.getIwmMessageProperties());

	}

	public void afterInstallSession(IAgentEventManager.AgentSessionEvent event) {

	}

	public IStatus beforeUninstallSession(IAgentEventManager.AgentSessionEvent event) {
		return Status.OK_STATUS;
	}

	public IStatus beforeUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		return Status.OK_STATUS;
	}

	public void afterUninstallOfferingOrFix(IAgentEventManager.AgentJobEvent event) {
		// DO NOTHING
	}

	public void afterUninstallSession(IAgentEventManager.AgentSessionEvent event) {
		// DO NOTHING
	}

	/**
	 * The instanceof test skips fixes and also a null offering-or-fix, because instanceof is false
	 * for null.
	 */
	public void beginFetch(IAgentEventManager.AgentPhaseEvent event) {

		if (!(event.getOfferingOrFix() instanceof IOffering)) {
			return;
		}

		IOffering offering = (IOffering) event.getOfferingOrFix();

		IRepository repository = offering.getRepository();

		if (repository == null) {
			return;
		}
		IwmRepository iwmRepository = getIwmRepository(repository, offering);

		if (iwmRepository == null) {
			return;
		}

		log.debug("Notifying begin fetch for " + offering.getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$

		iwmRepository.notifyBeginFetch(offering, event.getPhaseName(), Utils.getIwmMessageProperties());
	}

	/**
	 * Used only when the top-level status has a blank message. It keeps a status if its severity
	 * number is at least the top-level one and its message is not blank. Example: under a WARNING
	 * (2) top status, an INFO (1) child is dropped and an ERROR (4) child with a message is kept.
	 */
	private static class FetchCompletedStatusFilter implements MultiStatusUtil.IStatusFilter {
		
		IStatus status;
		public FetchCompletedStatusFilter(IStatus status) {
			this.status = status;
		}
		
		/**
		 * Returns true, asking MultiStatusUtil to also test the statuses below the top level.
		 */
		public boolean considerChildren() {
			return true;
		}

		public boolean include(IStatus candidate) {
			if(candidate.getSeverity() >= status.getSeverity() && candidate.getMessage().trim().length() != 0) {
				return true;
			}
			return false;
		}
	}
	
	
	public void fetchCompleted(IAgentEventManager.AgentFetchCompletePhaseEvent event) {
		if (!(event.getOfferingOrFix() instanceof IOffering)) {
			return;
		}

		IOffering offering = (IOffering) event.getOfferingOrFix();

		IwmRepository iwmRepository = getIwmRepository(offering.getRepository(), offering);

		if (iwmRepository == null) {
			return;
		}

		String status = getStatusMessage(event);

		log.debug("Notifying fetch completion for " + offering.getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$

		iwmRepository.notifyFetchComplete(offering, event.getPhaseName(), status, event.getArtifactsSize(),
				event.getDownloadedArtifactsSize(), Utils.getIwmMessageProperties());
	}

	/**
	 * The order of tests matters: OK comes first, then cancel, then the status's own message, and
	 * only as a last resort the filtered rebuild. As a result, a cancelled status never gets the
	 * tag format.
	 */
	private String getStatusMessage(IAgentEventManager.AgentFetchCompletePhaseEvent event) {
		String message = null;
		
		IStatus status = event.getStatus();

		if (status.isOK()) {
			message = SUCCESSFUL_MESSAGE;
		} else if (status.matches(IStatus.CANCEL)) {
			message = CANCELLED_MESSAGE;
		} else if(status.getMessage().trim().length() > 0) {
			message = getFormattedStatusMessage(status);
		} else {
			// The message is blank on this branch, so the rebuilt status has an empty message, and
			// its formatted content comes from the children that the filter kept.
			IStatus filteredStatus = MultiStatusUtil.newFilteredStatus(status.getMessage().trim(), status, new FetchCompletedStatusFilter(status));
			message = getFormattedStatusMessage(filteredStatus);
		} 
		
		return message;
	}

	/**
	 * Recursive. For example, an ERROR status with message "x" and no exception or children gives
	 * <status><severity>Error</severity><message>x</message></status>.
	 */
	private String getFormattedStatusMessage(IStatus st) {
		StringBuffer buf = new StringBuffer();
		
		buf.append(STATUS_BEGIN) //
			.append(SERVERITY_BEGIN) //
			.append(getFormattedSeverity(st.getSeverity())) //
			.append(SEVERITY_END) //
			.append(MESSAGE_BEGIN) //
			.append(st.getMessage()) //
			.append(MESSAGE_END);
		
	
		if(st.getException() != null) {
			buf.append(EXCEPTION_BEGIN) //
				.append(EXCEPTION_MESSAGE_BEGIN) //
				.append(st.getException().toString()) //
				.append(EXCEPTION_MESSAGE_END);

			// Only the top stack frame goes into the output, which keeps the string short.
			StackTraceElement[] stackTrace = st.getException().getStackTrace();
			
			if(stackTrace.length > 0) {
				buf.append(STACK_TRACE_BEGIN) //
				.append(stackTrace[0].toString()) //
				.append(STACK_TRACE_END);
			}
			
			buf.append(EXCEPTION_END);
		}
		
		IStatus[] children = st.getChildren();

		for(int childNum = 0; childNum < children.length; childNum++) {
			buf.append(this.getFormattedStatusMessage(children[childNum]));
		}
		
		buf.append(STATUS_END);
		
		return buf.toString();

	}

	/**
	 * Treats the severity as a bit mask. ERROR|WARNING (6) gives "Error,Warn". OK (0) and CANCEL
	 * (8) give an empty string.
	 */
	private String getFormattedSeverity(int severity) {

		StringBuffer buf = new StringBuffer();
		
		if((severity & IStatus.ERROR) != 0) {
			addSeverity(buf, ERROR);
		} 
		if((severity & IStatus.WARNING) != 0) {
			addSeverity(buf, WARN);
		} 
		if((severity & IStatus.INFO) != 0) {
			addSeverity(buf, INFO);
		}  
		
		return buf.toString();
	}

	private void addSeverity(StringBuffer buf, String severity) {
		// Adds a comma only between entries, never before the first one.
		if(buf.length() > 0) {
			buf.append(","); //$NON-NLS-1$
		}
		
		buf.append(severity);
		
	}
	
	/**
	 * Uses the agent singleton's repository group. Each of the three notifying callbacks treats a
	 * null result as "not applicable" and returns.
	 */
	public static IwmRepository getIwmRepository(IRepository repository, IOffering offering) {
		return IwmUtils.getIwmRepository(Agent.getInstance().getRepositoryGroupNoInitialization(), repository, offering);
	}
}
