/*
 * Windows variant of the native adapter, registered under the id "nativeWin32". The three per-unit
 * hooks forward to the inherited perform with the same number pairs as the other adapters. The
 * inherited code then calls back into dispatcher, which tries the common path first and then one
 * of five Windows handlers chosen by the data's runtime type: registry, shortcut, desktop icon,
 * special file and environment. Each handler builds a fresh operation for the one item and calls
 * its perform directly, so a CoreException from it propagates out of dispatcher. Session and
 * qualification hooks return OK_STATUS, and the remaining hooks return null.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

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
import com.ibm.cic.common.nativeAdapterData.win32.DesktopIconWin32NativeData;
import com.ibm.cic.common.nativeAdapterData.win32.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.RegistryNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.ShortcutNativeData;
import com.ibm.cic.common.nativeAdapterData.win32.SpecialFileNativeData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeWin32InstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {

	/**
	 * Value returned by getId, distinct from the generic and Linux adapter ids.
	 */
	private static final String ID = "nativeWin32"; //$NON-NLS-1$

	/**
	 * Shared by all instances and exposed to the inherited code through getLog.
	 */
	private static Logger log = Logger.getLogger(NativeWin32InstallAdapter.class);
	
	public NativeWin32InstallAdapter() {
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

	public IStatus preInstallConfigure(InstallableUnitPair iup, InstallContext context, IProgressMonitor monitor) {
		return perform(10, 40, iup, context, monitor);
	}

	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * The pair (21, 51) matches the two phase values EnvironmentInstallOperation checks: 21
	 * creates the variable and 51 removes it.
	 */
	public IStatus install(InstallableUnitPair iup, InstallContext context, IProgressMonitor monitor) {
		return perform(21, 51, iup, context, monitor);
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Same third pair as the other adapters; EnvironmentInstallOperation does nothing in either of
	 * its phases.
	 */
	public IStatus postInstallConfigure(InstallableUnitPair iup, InstallContext context, IProgressMonitor monitor) {
		return perform(30, 60, iup, context, monitor);
	}

	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Qualification never rejects an offering, profile or installation tree.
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

    /**
     * The session hooks do no work and report OK_STATUS whatever the jobs or the prior status.
     */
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
	protected Logger getLog() {
		return log;
	}
	
	/**
	 * processCommonOperation gets the first chance, and the type checks run only when it returns
	 * false. The order of the branches decides which handler gets data that matches more than one
	 * type, and data matching none is ignored silently.
	 */
	protected void dispatcher(int action, IInstallableUnit iu, InstallContext context, ICommonNativeData nativeData, IProgressMonitor monitor) throws CoreException {

		boolean success = processCommonOperation(action, iu, context, nativeData, monitor);

		if (!success) {
			// Check for registry data
			if (nativeData instanceof RegistryNativeData) {
				handleRegistryOperation(action, iu, context, (RegistryNativeData) nativeData, monitor);
			} else if (nativeData instanceof ShortcutNativeData) {
				handleShortcutOperation(action, iu, context, (ShortcutNativeData) nativeData, monitor);
			} else if(nativeData instanceof DesktopIconWin32NativeData) {
				handleDesktopOperation(action, iu, context, (DesktopIconWin32NativeData) nativeData, monitor);
			} else if(nativeData instanceof SpecialFileNativeData) {
				handleSpecialFileOperation(action, iu, context, (SpecialFileNativeData) nativeData, monitor);
			} else if(nativeData instanceof EnvironmentNativeData) {
				handleEnvironmentOperation(action, iu, context, (EnvironmentNativeData) nativeData, monitor);
			}
		}
	}

	/**
	 * Operation objects are not reused; each call creates one from the action, unit, context and
	 * data, then runs it at once.
	 */
	private void handleRegistryOperation(int action, IInstallableUnit iu, InstallContext context, RegistryNativeData nativeData, IProgressMonitor monitor) throws CoreException {
		RegistryInstallOperation regOp = new RegistryInstallOperation(action, iu, context, nativeData);
		regOp.perform(monitor);
	}
	private void handleShortcutOperation(int action, IInstallableUnit iu, InstallContext context, ShortcutNativeData nativeData, IProgressMonitor monitor) throws CoreException {
		ShortcutInstallOperation scOp = new ShortcutInstallOperation(action, iu, context, nativeData);
		scOp.perform(monitor);
	}
	
	/**
	 * No supplementary log writer is involved here, unlike the Linux desktop icon handler, so
	 * nothing needs closing afterwards.
	 */
	private void handleDesktopOperation(int action, IInstallableUnit iu, InstallContext context, DesktopIconWin32NativeData nativeData, IProgressMonitor monitor) throws CoreException {
		DesktopIconWin32InstallOperation desktopOp = new DesktopIconWin32InstallOperation(action, iu, context, nativeData);
		desktopOp.perform(monitor);
	}
	
	private void handleSpecialFileOperation(int action, IInstallableUnit iu, InstallContext context, SpecialFileNativeData nativeData, IProgressMonitor monitor) throws CoreException {
		SpecialFileInstallOperation desktopOp = new SpecialFileInstallOperation(action, iu, context, nativeData);
		desktopOp.perform(monitor);
	}
	
	/**
	 * The operation decides from its own phase whether to create or remove the variable, so the
	 * same call serves both install and uninstall.
	 */
	private void handleEnvironmentOperation(int action, IInstallableUnit iu, InstallContext context, EnvironmentNativeData nativeData, IProgressMonitor monitor) throws CoreException {
		EnvironmentInstallOperation envOp = new EnvironmentInstallOperation(action, iu, context, nativeData);
		envOp.perform(monitor);
	}
	
	/**
	 * Uses the same forwarding as the Linux adapter; no PerformCommonNativeData is passed.
	 */
	protected void customOperation(int action, IInstallableUnit iu, InstallContext context, ICommonNativeData nativeData, IProgressMonitor monitor) throws CoreException {
		processCommonPerformOperation(action, iu, context, nativeData, monitor);
		
	}

	/**
	 * completeSession and stop also do nothing and report OK_STATUS.
	 */
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

    public IStatus stop(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

}
