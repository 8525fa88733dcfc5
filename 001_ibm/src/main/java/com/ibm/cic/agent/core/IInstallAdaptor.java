package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.InstallableUnitPair;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * This interface describes the methods necessary to implement an install adaptor.
 */
public interface IInstallAdaptor {
	
	/**
	 * Get the adaptor id for this {@link IInstallAdaptor}
	 * @return id of the adaptor
	 */
	String getId();

	/**
	 * Tells the adaptor to restart. The adaptor will restart if there is a restart flag set
	 * @param context contexts to check for restart 
	 * @return status of restart request.
	 */
	IStatus restart(InstallContext context);
	
	/**
	 * The Initialize phase calls this once per distinct adaptor, before any per-IU work and
	 * without a progress monitor. It is not undone if a later phase fails.
	 */
	IStatus initialize(InstallContext context);

	/**
	 * Performs any configuration of the installation.
	 * 
	 * @param pair
	 *            describes what is being installed
	 * @param installContext
	 *            contains information about the installation
	 * @param monitor
	 *            allows the operation to adhere to the progress
	 * @return status of the configure step
	 */
	IStatus preInstallConfigure(InstallableUnitPair pair,
			InstallContext installContext, IProgressMonitor monitor);

	/**
	 * Performs any pre-installation work.
	 * 
	 * @param installContext -
	 *            contents describe what is being installed
	 * @param monitor -
	 *            monitor to report on
	 * @return the work's status
	 */
	IStatus preInstall(InstallContext installContext, IProgressMonitor monitor);

	/**
	 * Install the specified {@link InstallableUnitPair}.
	 * 
	 * @param pair
	 *            describes what is being installed
	 * @param installContext
	 *            contains information about the installation
	 * @param monitor
	 *            allows the operation to adhere to the progress
	 * @return status of the installation
	 */
	IStatus install(InstallableUnitPair pair, InstallContext installContext,
			IProgressMonitor monitor);

	/**
	 * Performs any post-installation work.
	 * 
	 * @param installContext -
	 *            receiver of the installation
	 * @param monitor
	 *            allows the operation to adhere to the progress
	 * @return status of this operation
	 */
	IStatus postInstall(InstallContext installContext, IProgressMonitor monitor);

	/**
	 * Performs any configuration of the installation.
	 * 
	 * @param pair
	 *            describes what is being installed
	 * @param installContext
	 *            contains information about the installation
	 * @param monitor
	 *            allows the operation to adhere to the progress
	 * @return status of the configure step
	 */
	IStatus postInstallConfigure(InstallableUnitPair pair,
			InstallContext installContext, IProgressMonitor monitor);

	/**
	 * Tells the adaptor to gracefully complete and close if no error has occurred
	 * @param installContext -
	 *            context to complete
	 * @return {@link IStatus}
	 */
	IStatus complete(InstallContext installContext, IProgressMonitor monitor);

	/**
	 * Check if installation performed by the adaptor is available for the
	 * specified {@link IOfferingOrFix} and {@link Profile}.
	 * @param offeringOrFix IOfferingOrFix to validate
	 * @param offeringOrFixTree the contexts associated with the offeringOrFix
	 * @param profile context in which offeringOrFix is to be installed
	 * @param monitor tracks the installation progress. Can be <code>null</code>
	 * @return status describing whether the detected configuration is new,
	 *         already exists, cannot be installed, OK if the adaptor does not
	 *         have a context. May have the {@link Status#getPlugin()} set which
	 *         can be used by the wizard as the pane.
	 */
	IStatus qualify(IOfferingOrFix offeringOrFix, InstallationContextTree offeringOrFixTree, Profile profile,
			IProgressMonitor monitor);

	/**
	 * @param profile context in which the new profile is to be created
	 * @return status describing whether the detected configuration is new,
	 *         already exists, cannot be installed, OK if the adaptor does not
	 *         have a context. May have the {@link Status#getPlugin()} set which
	 *         can be used by the wizard as the pane.
	 */
	IStatus qualifyNewProfile(Profile profile);
	
	/**
	 * @param profile context in which the new iu is to be created
	 * @param offeringOrFix the iu that is about to be installed
	 * @return status describing whether the detected configuration is new,
	 *         already exists, cannot be installed, OK if the adaptor does not
	 *         have a context. May have the {@link Status#getPlugin()} set which
	 *         can be used by the wizard as the pane.
	 */
	IStatus qualifyNewOffering(Profile profile, IOffering offeringOrFix);

	/**
	 * Perform any tasks before the session is started
	 * @param jobs list of Agent jobs to be installed
	 * @param monitor progress monitor to be used
	 * @return status of the work
	 */
	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor);
	
	/**
	 * Perform any tasks after the session has completed
	 * @param jobs list of Agent jobs to be installed
	 * @param pre the requested {@link IStatus} before the install started
	 * @param monitor progress monitor to be used
	 * @return status of the work
	 */
	public IStatus postInstallSession(AgentJob[] jobs, IStatus pre, IProgressMonitor monitor);

	/**
	 * Perform any tasks before the uninstall session has started
	 * @param jobs list of Agent jobs to be uninstalled
	 * @param monitor progress monitor to be used
	 * @return status of the work
	 */
	public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor);
	
	/**
	 * Perform any task after the uninstall session has completed
	 * @param jobs list of Agent jobs to be installed
	 * @param pre the requested {@link IStatus} before the uninstall started
	 * @param monitor progress monitor to be used
	 * @return status of the work
	 */
	public IStatus postUninstallSession(AgentJob[] jobs, IStatus pre, IProgressMonitor monitor);
	
	/**
	 * Perform a batch completion task for an install session spanning several profiles
	 * @param jobs list of Agent jobs to be installed
	 * @param monitor progress monitor to be used
	 * @return status of the work
	 */
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor);
	
	/**
	 * Called when Agent is shutting down
	 * @param monitor progress monitor to be used
	 */
	public IStatus stop(IProgressMonitor monitor);
}
