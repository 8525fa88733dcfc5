package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Install Support Registry Client
 * 
 */
public interface IInstallAdaptor {

	/**
	 * ID of adaptor
	 * 
	 * @return the adaptor's id
	 */
	public String getId();

	/**
	 * 
	 * @param ctx
	 *            context used for the installation
	 * @return status for this operation
	 */
	public IStatus initialize(InstallContext ctx);

	/**
	 * Takes the same context as initialize.
	 */
	public IStatus restart(InstallContext ctx);

	/**
	 * this method is invoked for each IU being installed to give adaptors a
	 * chance to do configuration before the unit is installed.
	 * 
	 * @param iup
	 *            being actively installed
	 * @param ctx
	 *            context used for the installation
	 * @return status for this operation
	 */
	public IStatus preInstallConfigure(InstallableUnitPair iup, InstallContext ctx, IProgressMonitor monitor);

	/**
	 * 
	 * @param ctx
	 *            context used for the installation
	 * @return status for this operation
	 */
	public IStatus preInstall(InstallContext ctx, IProgressMonitor monitor);

	/**
	 * Installation of an IU
	 * 
	 * @param iup
	 *            being installed
	 * @param ctx
	 *            context used for the installation
	 * @return status for this operation
	 */
	public IStatus install(InstallableUnitPair iup, InstallContext ctx, IProgressMonitor monitor);

	/**
	 * 
	 * @param ctx
	 *            context used for the installation
	 * @return status for this operation
	 */
	public IStatus postInstall(InstallContext ctx, IProgressMonitor monitor);

	/**
	 * Counterpart of preInstallConfigure, called for each unit once it is installed.
	 */
	public IStatus postInstallConfigure(InstallableUnitPair iup, InstallContext ctx, IProgressMonitor monitor);

	/**
	 * @param ctx
	 *            context used for the installation
	 * @return status for this operation
	 */
	public IStatus complete(InstallContext ctx, IProgressMonitor monitor);

	/**
	 * Checks the new jobs for the profile against the whole context tree before they run.
	 */
	public IStatus qualify(AgentJob[] newJobs, InstallContextTree rootCtx, Profile profile, IProgressMonitor monitor);

	/**
	 * Checks whether a new profile is acceptable before it is created.
	 */
	public IStatus qualifyNewProfile(Profile profile);
	
	/**
	 * Sets up a new profile for this adaptor.
	 */
	public IStatus initializeNewProfile(Profile profile);

	/**
	 * Checks whether an offering may be added to the profile.
	 */
	public IStatus qualifyNewOffering(Profile profile, IOffering offering);

	/**
	 * Called once before the session's jobs install.
	 */
	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor);

	/**
	 * Gets the combined status of the session so the adaptor can act on the outcome.
	 */
	public IStatus postInstallSession(AgentJob[] jobs, IStatus multiStatus, IProgressMonitor monitor);

	public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor);

	/**
	 * Gets the combined status of the uninstall session.
	 */
	public IStatus postUninstallSession(AgentJob[] jobs, IStatus multiStatus, IProgressMonitor monitor);

	/**
	 * Called once when all jobs of the session are done.
	 */
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor);

	/**
	 * Ends the adaptor's work; the monitor reports progress.
	 */
	public IStatus stop(IProgressMonitor monitor);

}
