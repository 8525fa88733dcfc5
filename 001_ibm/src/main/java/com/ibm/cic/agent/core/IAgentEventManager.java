package com.ibm.cic.agent.core;

import java.util.EventListener;
import java.util.EventObject;

import org.eclipse.core.runtime.IStatus;

/**
 * This interface defines the observer methods used to interact with executing agent jobs
 * 
 * @see IAgentObserverRegistrar
 */
public interface IAgentEventManager extends IAgentObserverRegistrar {

	/**
	 * The event source is the job. The status is null for "before" events and is set for "after"
	 * events.
	 */
	static final class AgentJobEvent extends EventObject {
		private static final long serialVersionUID = 1L;
		/**
		 * The field is transient because IStatus is not assumed to be serializable. A deserialized
		 * event therefore has a null status.
		 */
		private transient IStatus status;

		public AgentJobEvent(AgentJob agentJob) {
			this(agentJob, null);
		}

		public AgentJobEvent(AgentJob agentJob, IStatus status) {
			super(agentJob);
			this.status = status;
		}

		public AgentJob getAgentJob() {
			return (AgentJob) getSource();
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/**
	 * The source here is the whole AgentJob array, so getAgentJobs returns that same array
	 * instance rather than a copy.
	 */
	static final class AgentSessionEvent extends EventObject {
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
			return (AgentJob[]) getSource();
		}

		public IStatus getStatus() {
			return status;
		}
	}

	/**
	 * Called when the install process starts and finishes.
	 * 
	 * NOTE: This listener should be implemented by the user or provider of the agent.
	 */
	static interface AgentSessionListener extends EventListener {

		/**
		 * Called to preview and validate install session operations. <br>
		 * This method is called before the actual installation of the jobs.
		 * 
		 * @param event
		 *            contains the Agent jobs to be installed and may provide
		 *            some context eventually related to the process executing
		 *            the method
		 * @return the progress status of the job. An error status will cause
		 *         the session to cancel.
		 */
		IStatus beforeInstallSession(AgentSessionEvent event);

		/**
		 * Called to handle the install session operations that must occur after
		 * the installation of Agent jobs.
		 * 
		 * @param event
		 *            contains the Agent jobs to be installed, the result status
		 *            object and may provide some context eventually related to
		 *            the process executing the method
		 */
		void afterInstallSession(AgentSessionEvent event);

		/**
		 * Called to preview and validate uninstall session operations. <br>
		 * This method is called before the actual uninstallation of the jobs.
		 * 
		 * @param event
		 *            contains the Agent jobs to be uninstalled and may provide
		 *            some context eventually related to the process executing
		 *            the method
		 * @return the progress status of the job. An error status will cause
		 *         the session to cancel.
		 */
		IStatus beforeUninstallSession(AgentSessionEvent event);

		/**
		 * Called to handle the uninstall session operations that must occur
		 * after the uninstallation of Agent jobs.
		 * 
		 * @param event
		 *            contains the Agent jobs to be uninstalled, the result
		 *            status object and may provide some context eventually
		 *            related to the process executing the method
		 */
		void afterUninstallSession(AgentSessionEvent event);
	}

	/**
	 * Called when an Agent iu starts and finishes.
	 * 
	 * NOTE: This listener should be implemented by the user or provider of the agent.
	 */
	static interface AgentJobListener extends EventListener {
		/**
		 * Called to preview and validate iu install operations. <br>
		 * This method is called before the actual installation of the iu.
		 * 
		 * @param event
		 *            contains the Agent iu to be installed and may provide some
		 *            context eventually related to the process executing the
		 *            method
		 * @return the progress status of the job
		 */
		IStatus beforeInstallOfferingOrFix(AgentJobEvent event);

		/**
		 * Called to handle the iu operations that must occur after the
		 * installation of an iu.
		 * 
		 * @param event
		 *            contains the Agent iu to be installed, the result status
		 *            object and may provide some context eventually related to
		 *            the process executing the method
		 */
		void afterInstallOfferingOrFix(AgentJobEvent event);

		/**
		 * Called to preview and validate iu uninstall operations. <br>
		 * This method is called before the actual uninstallation of the iu.
		 * 
		 * @param event
		 *            contains the Agent iu to be uninstalled and may provide
		 *            some context eventually related to the process executing
		 *            the method
		 * @return the progress status of the job
		 */
		IStatus beforeUninstallOfferingOrFix(AgentJobEvent event);

		/**
		 * Called to handle the iu operations that must occur after the
		 * uninstallation of an iu.
		 * 
		 * @param event
		 *            contains the Agent iu to be uninstalled, the result status
		 *            object and may provide some context eventually related to
		 *            the process executing the method
		 */
		void afterUninstallOfferingOrFix(AgentJobEvent event);
	}

	/**
	 * @see AgentSessionListener#beforeInstallSession(AgentSessionEvent)
	 */
	void fireBeforeInstallSession(AgentJob[] jobs);

	/**
	 * @see AgentJobListener#beforeInstallOfferingOrFix(AgentJobEvent)
	 */
	void fireBeforeInstallOfferingOrFix(AgentJob job);

	/**
	 * @see AgentJobListener#afterInstallOfferingOrFix(AgentJobEvent)
	 */
	void fireAfterInstallOfferingOrFix(AgentJob job, IStatus status);

	/**
	 * @see AgentSessionListener#afterInstallSession(AgentSessionEvent)
	 */
	void fireAfterInstallSession(AgentJob[] jobs, IStatus status);

	/**
	 * @see AgentSessionListener#beforeUninstallSession(AgentSessionEvent)
	 */
	void fireBeforeUninstallSession(AgentJob[] jobs);

	/**
	 * @see AgentJobListener#beforeUninstallOfferingOrFix(AgentJobEvent)
	 */
	void fireBeforeUninstallOfferingOrFix(AgentJob job);

	/**
	 * @see AgentJobListener#afterUninstallOfferingOrFix(AgentJobEvent)
	 */
	void fireAfterUninstallOfferingOrFix(AgentJob job, IStatus status);

	/**
	 * @see AgentSessionListener#afterUninstallSession(AgentSessionEvent)
	 */
	void fireAfterUninstallSession(AgentJob[] jobs, IStatus status);
}
