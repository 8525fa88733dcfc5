/*
 * Linux variant of the native adapter, registered under the id "nativeLinux". It shares the
 * lifecycle wiring with the generic adapter, forwarding each per-unit hook to the inherited
 * perform, and its dispatcher adds one type-specific case after the common path declines. Desktop
 * icon data is run directly by a DesktopIconLinuxInstallOperation that writes through a
 * SupplementaryLogWriter built on this class's logger; the writer is closed whether or not the
 * operation succeeds. All other hooks are no-ops that return null or OK_STATUS.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallationContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeLinuxInstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {

	/**
	 * Value returned by getId, kept distinct from the generic and Win32 adapter ids.
	 */
	private static final String ID = "nativeLinux"; //$NON-NLS-1$

	private static Logger log = Logger.getLogger(NativeLinuxInstallAdapter.class);

	public NativeLinuxInstallAdapter() {
	}

	public String getId() {
		return ID;
	}

	/**
	 * Returns null rather than a status, as initialize, preInstall, postInstall and complete also
	 * do.
	 */
	public IStatus restart(InstallContext context) {
		return null;
	}

	public IStatus initialize(InstallContext context) {
		return null;
	}

	/**
	 * Uses the same (10, 40), (21, 51) and (30, 60) pairs as the other adapters.
	 */
	public IStatus preInstallConfigure(InstallableUnitPair iup, InstallContext context, IProgressMonitor monitor) {
		return perform(10, 40, iup, context, monitor);
	}

	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	public IStatus install(InstallableUnitPair iup, InstallContext context, IProgressMonitor monitor) {
		return perform(21, 51, iup, context, monitor);
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	public IStatus postInstallConfigure(InstallableUnitPair iup, InstallContext context, IProgressMonitor monitor) {
		return perform(30, 60, iup, context, monitor);
	}

	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Gives the inherited code this class's logger, which the desktop handler also wraps for its
	 * log writer.
	 */
	protected Logger getLog() {
		return log;
	}
	
	/**
	 * Forwards to processCommonPerformOperation without the PerformCommonNativeData argument that
	 * the generic adapter passes.
	 */
	protected void customOperation(int action, IInstallableUnit iu, InstallContext context, ICommonNativeData nativeData, IProgressMonitor monitor) throws CoreException {
		processCommonPerformOperation(action, iu, context, nativeData, monitor);
		
	}

	/**
	 * Unlike the generic adapter's handlers, this one performs the operation directly rather than
	 * through the install context.
	 */
	private void handleDesktopOperation(int action, IInstallableUnit iu, InstallContext context, DesktopIconLinuxNativeData nativeData, IProgressMonitor monitor)
			throws CoreException {
		// Created before the try, so the finally block closes it whether the operation's
		// constructor or its perform throws.
		SupplementaryLogWriter slw = new SupplementaryLogWriter(log);
		try {
			DesktopIconLinuxInstallOperation desktopOp = new DesktopIconLinuxInstallOperation(action, iu, context, nativeData, slw);
			desktopOp.perform(monitor);
		} finally {
			if (slw != null) {
				try {
					// An IOException on close is wrapped by Util.coreException. Because it is
					// thrown from finally, it replaces any CoreException that perform was already
					// throwing.
					slw.close();
				} catch (IOException e) {
					throw Util.coreException(e, null);
				}
			}
		}
	}

	/**
	 * Data that the common path rejects and that is not desktop icon data is ignored without a log
	 * entry.
	 */
	protected void dispatcher(int action, IInstallableUnit iu, InstallContext context, ICommonNativeData nativeData,
			IProgressMonitor monitor) throws CoreException {

		boolean success = processCommonOperation(action, iu, context, nativeData, monitor);

		if (!success) {
			if (nativeData instanceof DesktopIconLinuxNativeData) {
				handleDesktopOperation(action, iu, context, (DesktopIconLinuxNativeData) nativeData, monitor);
			}
		}
	}

	/**
	 * The qualification and session hooks never object and do no work; each returns OK_STATUS.
	 */
	public IStatus qualify(IOfferingOrFix offering, InstallationContextTree newTree, Profile profile, IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus qualifyNewProfile(Profile newProfile) {
        return Status.OK_STATUS;
    }

    public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
        return Status.OK_STATUS;
    }

    public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus postInstallSession(AgentJob[] jobs, IStatus installStatus, IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus postUninstallSession(AgentJob[] jobs, IStatus installerStatus, IProgressMonitor iProgressMonitor) {
        return Status.OK_STATUS;
    }

    public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus stop(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }
    

}
