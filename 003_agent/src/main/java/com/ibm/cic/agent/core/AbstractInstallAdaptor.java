/*
 * Supplies an IInstallAdaptor base in which every lifecycle hook simply returns Status.OK_STATUS,
 * so a subclass overrides only the phases it handles and must itself supply getId. The hooks cover
 * session-wide steps (pre/post install and uninstall sessions, completeSession), per-context steps
 * (initialize, preInstall, postInstall, complete, restart), and per-unit steps
 * (preInstallConfigure, install, postInstallConfigure). They also cover qualification of jobs, new
 * offerings and new profiles. No state is kept, so the defaults behave the same whatever order
 * they are called in.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractInstallAdaptor implements IInstallAdaptor {

	public IStatus complete(InstallContext ctx, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * Left abstract so every concrete adaptor must give its own identifier.
	 */
	@Override
	public abstract String getId();

	public IStatus initialize(InstallContext ctx) {
		return Status.OK_STATUS;
	}

	public IStatus initializeNewProfile(Profile p) {
		return Status.OK_STATUS;
	}

	/**
	 * The default does nothing for the unit pair yet reports success, so an adaptor that does not
	 * override this leaves each pair untouched.
	 */
	public IStatus install(InstallableUnitPair pair, InstallContext ctx, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postInstall(InstallContext ctx, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postInstallConfigure(InstallableUnitPair pair, InstallContext ctx, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * sessionStatus is ignored here; an override can read it to react to how the install session
	 * ended.
	 */
	public IStatus postInstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postUninstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preInstall(InstallContext ctx, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preInstallConfigure(InstallableUnitPair pair, InstallContext ctx, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preUninstallSession(AgentJob[] a_jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * An override can return a non-OK status to object to the jobs, judged against the full
	 * context tree and the target profile.
	 */
	public IStatus qualify(AgentJob[] jobs, InstallContextTree fullContextTree, Profile profile, IProgressMonitor a_monitor) {
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewOffering(Profile a_profile, IOffering a_offering) {
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewProfile(Profile a_profile) {
		return Status.OK_STATUS;
	}

	public IStatus restart(InstallContext ctx) {
		return Status.OK_STATUS;
	}

	public IStatus stop(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

}
