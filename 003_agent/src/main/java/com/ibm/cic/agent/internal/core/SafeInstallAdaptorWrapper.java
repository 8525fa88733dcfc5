/*
 * Decorates an IInstallAdaptor so that no Throwable from its callbacks reaches the caller. Methods
 * that return a status turn a failure into an error status built from the throwable. getId and
 * getAdapter log the failure through the global logger and return a placeholder id or null
 * instead. Results from the wrapped adaptor, including null, pass through unchanged.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Implements IAdaptable so that adapter lookups reach the wrapped adaptor where it supports them.
 */
public class SafeInstallAdaptorWrapper implements IInstallAdaptor, IAdaptable {
	
	/**
	 * Not checked for null; with null, every status method returns an error built from the
	 * resulting NullPointerException.
	 */
	private final IInstallAdaptor adaptor;

	public SafeInstallAdaptorWrapper(IInstallAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	/**
	 * Uses the throwable's own message as the status text, so an exception that has no message
	 * gives a null text.
	 */
	private IStatus exceptionError(Throwable t) {
		return Statuses.ERROR.get(t, t.getMessage());
	}
	
	/**
	 * Catching Throwable rather than Exception also converts errors such as a LinkageError from
	 * the adaptor into a status.
	 */
	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		try {
			return adaptor.complete(context, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		try {
			return adaptor.completeSession(jobs, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	/**
	 * On failure the id becomes the fixed "???Unknown???" text, so callers cannot tell one failing
	 * adaptor's id from another's.
	 */
	public String getId() {
		try {
			return adaptor.getId();
		} catch (Throwable t) {
			Logger.getGlobalLogger().error(t, t.getMessage());
			return "???Unknown???";
		}
	}

	public IStatus initialize(InstallContext context) {
		try {
			return adaptor.initialize(context);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus initializeNewProfile(Profile profile) {
		try {
			return adaptor.initializeNewProfile(profile);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	/**
	 * Called for each installable unit; a throw here becomes that unit's error status instead of
	 * stopping the caller's loop.
	 */
	public IStatus install(InstallableUnitPair iu,
			InstallContext context, IProgressMonitor monitor) {
		try {
			return adaptor.install(iu, context, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		try {
			return adaptor.postInstall(context, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus postInstallConfigure(InstallableUnitPair component,
			InstallContext context, IProgressMonitor monitor) {
		try {
			return adaptor.postInstallConfigure(component, context, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus postInstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		try {
			return adaptor.postInstallSession(jobs, sessionStatus, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus postUninstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		try {
			return adaptor.postUninstallSession(jobs, sessionStatus, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}
	
	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		try {
			return adaptor.preInstall(context, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus preInstallConfigure(InstallableUnitPair component, InstallContext context,
			IProgressMonitor monitor) {
		try {
			return adaptor.preInstallConfigure(component, context, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		try {
			return adaptor.preInstallSession(jobs, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		try {
			return adaptor.preUninstallSession(jobs, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	/**
	 * Qualification failures, thrown or returned, reach the caller the same way, as a status.
	 */
	public IStatus qualify(AgentJob[] jobs, InstallContextTree rootContext,
			Profile profile, IProgressMonitor monitor) {
		try {
			return adaptor.qualify(jobs, rootContext, profile, monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus qualifyNewOffering(Profile profile,
			IOffering offering) {
		try {
			return adaptor.qualifyNewOffering(profile, offering);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus qualifyNewProfile(Profile profile) {
		try {
			return adaptor.qualifyNewProfile(profile);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus restart(InstallContext context) {
		try {
			return adaptor.restart(context);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	public IStatus stop(IProgressMonitor monitor) {
		try {
			return adaptor.stop(monitor);
		} catch (Throwable t) {
			return exceptionError(t);
		}
	}

	/**
	 * Returns null when the wrapped adaptor is not IAdaptable; the platform adapter manager is not
	 * consulted. Failures are logged and also give null.
	 */
	public Object getAdapter(Class adapter) {
		try {
			if (!(adaptor instanceof IAdaptable)) 
				return null;
			IAdaptable adaptable = (IAdaptable)adaptor;
			return adaptable.getAdapter(adapter);
		} catch (Throwable t) {
			Logger.getGlobalLogger().error(t, t.getMessage());
			return null;
		}
	}

}
