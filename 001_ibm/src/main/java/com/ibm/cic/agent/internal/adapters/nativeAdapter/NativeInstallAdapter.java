/*
 * Native install adapter registered under the id "native". Each of the three per-unit lifecycle
 * hooks passes its InstallableUnitPair and a pair of numbers to the inherited perform, and the
 * inherited code calls back into dispatcher and customOperation with the native data it finds.
 * dispatcher first offers the data to the shared processCommonOperation, and only when that
 * returns false does it pick a handler by the data's runtime type. Each handler wraps the data in
 * an operation object and hands it to context.performOperation rather than calling perform on it
 * directly. Session, qualification and stop hooks do nothing and report OK_STATUS, while the other
 * non-pair hooks return null.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.CreateFileNativeData;
import com.ibm.cic.common.nativeAdapterData.CreateUninstallerNativeData;
import com.ibm.cic.common.nativeAdapterData.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.LumkitNativeData;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeInstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {

	/**
	 * Value returned by getId; the Linux and Win32 adapters return their own ids, so each adapter
	 * can be told apart.
	 */
	private static final String ID = "native"; //$NON-NLS-1$

	/**
	 * Shared by all instances and handed to the inherited code through getLog.
	 */
	private static Logger log = Logger.getLogger(NativeInstallAdapter.class);
	
	public NativeInstallAdapter() {
	}

	public String getId() {
		return ID;
	}

	/**
	 * Returns null rather than a status object, as restart, preInstall, postInstall and complete
	 * also do.
	 */
	public IStatus initialize(InstallContext context) {
		return null;
	}

	public IStatus restart(InstallContext context) {
		return null;
	}

	/**
	 * The pairs passed here (10, 40), by install (21, 51) and by postInstallConfigure (30, 60) are
	 * the same in all three adapters shown; EnvironmentInstallOperation in win32 acts only when
	 * its phase is 21 or 51.
	 */
	public IStatus preInstallConfigure(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		return perform(10, 40, pair, context, monitor);
	}

	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	public IStatus install(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		return perform(21, 51, pair, context, monitor);
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	public IStatus postInstallConfigure(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		return perform(30, 60, pair, context, monitor);
	}

	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Qualification always succeeds: this adapter raises no objection to any job set, tree,
	 * profile or offering.
	 */
	public IStatus qualify(AgentJob[] jobs, InstallContextTree newTree, Profile profile, IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    public IStatus qualifyNewProfile(Profile newProfile) {
        return Status.OK_STATUS;
    }

    public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
        return Status.OK_STATUS;
    }

    /**
     * The session hooks do no work and report OK_STATUS even when the installStatus or
     * installerStatus passed in is an error.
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

	/**
	 * Hook through which the inherited code logs with this class's logger.
	 */
	protected Logger getLog() {
		return log;
	}
	
	/**
	 * Data the common path handles goes no further. Otherwise the first matching instanceof branch
	 * wins, so a data class extending another listed type would go to the earlier branch. Data of
	 * none of the four types is dropped without error or log entry.
	 */
	protected void dispatcher(int action, IInstallableUnit iu, InstallContext context, ICommonNativeData nativeData, IProgressMonitor monitor) throws CoreException {

		boolean success = processCommonOperation(action, iu, context, nativeData, monitor);

		if (!success) {
			if (nativeData instanceof LumkitNativeData) {
				handleLumKitOperation(action, iu, context, (LumkitNativeData) nativeData, monitor);
			} else if (nativeData instanceof CreateUninstallerNativeData){
				handleCreateUninstallerOperation(action, iu, context, (CreateUninstallerNativeData) nativeData, monitor);
			} else if(nativeData instanceof CreateFileNativeData){
				handleCreateFileOperation(action, iu, context, (CreateFileNativeData) nativeData, monitor);
			} else if(nativeData instanceof EnvironmentNativeData){
				handleEnvironmentOperation(action, iu, context, (EnvironmentNativeData) nativeData, monitor);

			}

		}
	}

	/**
	 * Passes the operation to context.performOperation instead of calling its perform directly, as
	 * the Win32 adapter does.
	 */
	private void handleLumKitOperation(int action, IInstallableUnit iu, InstallContext context, LumkitNativeData nativeData, IProgressMonitor monitor) throws CoreException {
        LumkitInstallOperation lumkitOp = new LumkitInstallOperation(action, iu, context, nativeData);
		context.performOperation(lumkitOp, monitor);
	}
	
	private void handleCreateUninstallerOperation(int action, IInstallableUnit iu, InstallContext context, CreateUninstallerNativeData nativeData, IProgressMonitor monitor) throws CoreException {
        CreateUninstallerInstallOperation cuOp = new CreateUninstallerInstallOperation(action, iu, context, nativeData);
        context.performOperation(cuOp, monitor);
	}
	
	private void handleCreateFileOperation(int action, IInstallableUnit iu, InstallContext context, CreateFileNativeData nativeData, IProgressMonitor monitor) throws CoreException {
        CreateFileInstallOperation cfOp = new CreateFileInstallOperation(action, iu, context, nativeData);
        context.performOperation(cfOp, monitor);
	}
	
	
	private void handleEnvironmentOperation(int action, IInstallableUnit iu, InstallContext context, EnvironmentNativeData nativeData, IProgressMonitor monitor) throws CoreException {
        EnvironmentInstallOperation cfOp = new EnvironmentInstallOperation(action, iu, context, nativeData);
        context.performOperation(cfOp, monitor);
	}	
	
	/**
	 * Forwards performData along with the other arguments; the Linux and Win32 versions of this
	 * hook take no such argument.
	 */
	protected void customOperation(int action, IInstallableUnit iu, InstallContext context, ICommonNativeData nativeData, PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException {
		processCommonPerformOperation(action, iu, context, nativeData, performData, monitor);
		
	}

	/**
	 * Like the other session hooks, completeSession and stop do nothing and report OK_STATUS.
	 */
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

    public IStatus stop(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

}
