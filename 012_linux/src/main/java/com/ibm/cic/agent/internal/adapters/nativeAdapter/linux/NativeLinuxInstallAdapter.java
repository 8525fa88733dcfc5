/*
 * Routes Linux native install data to install operations. The preInstallConfigure, install and
 * postInstallConfigure callbacks each hand a fixed pair of phase numbers to the inherited perform
 * method. dispatcher lets the inherited common handling take the data first, then maps desktop
 * icon, create file, create uninstaller and environment data to their own operations, run through
 * the install context. Desktop icon work gets a log writer that is closed afterwards. The other
 * lifecycle, qualification and session hooks return only null or OK_STATUS.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.linux;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.CreateFileInstallOperation;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.CreateUninstallerInstallOperation;
import com.ibm.cic.agent.internal.adapters.nativeAdapter.EnvironmentInstallOperation;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.CreateFileNativeData;
import com.ibm.cic.common.nativeAdapterData.CreateUninstallerNativeData;
import com.ibm.cic.common.nativeAdapterData.EnvironmentNativeData;
import com.ibm.cic.common.nativeAdapterData.linux.DesktopIconLinuxNativeData;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeLinuxInstallAdapter extends ICommonNativeInstallAdapter
		implements IInstallAdaptor {

	private static final String ID = "nativeLinux"; //$NON-NLS-1$

	public String getId() {
		return ID;
	}

	/**
	 * restart, initialize, preInstall, postInstall and complete return null rather than a status
	 * object.
	 */
	public IStatus restart(InstallContext context) {
		return null;
	}

	public IStatus initialize(InstallContext context) {
		return null;
	}

	/**
	 * Passes phases 10 and 40; the desktop icon operation does nothing in either, since it acts
	 * only on 21 and 51.
	 */
	public IStatus preInstallConfigure(InstallableUnitPair iuPair,
			InstallContext context, IProgressMonitor monitor) {
		return perform(10,
				40, iuPair, context,
				monitor);
	}

	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Passes phases 21 and 51; the desktop icon operation writes its .desktop files in phase 21
	 * and deletes them in phase 51.
	 */
	public IStatus install(InstallableUnitPair iuPair, InstallContext context,
			IProgressMonitor monitor) {
		return perform(21,
				51, iuPair, context, monitor);
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * Passes phases 30 and 60; the desktop icon operation does nothing in either.
	 */
	public IStatus postInstallConfigure(InstallableUnitPair iuPair,
			InstallContext context, IProgressMonitor monitor) {
		return perform(30,
				60, iuPair, context,
				monitor);
	}

	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * One logger shared by all instances; handleDesktopOperation also wraps it as the output
	 * writer.
	 */
	private static final Logger log = Logger.getLogger(NativeLinuxInstallAdapter.class);

	protected Logger getLog() {
		return log;
	}

	/**
	 * Hands perform data straight to the inherited common handler, with no Linux-specific
	 * handling.
	 */
	protected void customOperation(int phase, IInstallableUnit iu,
			InstallContext context, ICommonNativeData data, PerformCommonNativeData performData, IProgressMonitor m)
			throws CoreException {
		processCommonPerformOperation(phase, iu, context, data, performData, m);
	}

	private void handleDesktopOperation(int phase, IInstallableUnit iu,
			InstallContext context, DesktopIconLinuxNativeData data,
			IProgressMonitor mon) throws CoreException {
		// The operation receives this writer as its output, so the output and errors of the chmod
		// run after each .desktop file is written go to this log.
		ICommonNativeInstallAdapter.SupplementaryLogWriter writer = new ICommonNativeInstallAdapter.SupplementaryLogWriter(
				log);

		try {
			DesktopIconLinuxInstallOperation operation = new DesktopIconLinuxInstallOperation(
					phase, iu, context, data, writer);
			context.performOperation(operation, mon);
		} finally {
			// The writer is closed even when the operation fails; an IOException from close
			// becomes a CoreException, which then replaces any exception already leaving the try
			// block.
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					throw Util.coreException(e, null);
				}
		}
	}

	protected void dispatcher(int phase, IInstallableUnit iu,
			InstallContext context, ICommonNativeData data, IProgressMonitor mon)
			throws CoreException {
		// Common native operations take precedence; only data they did not handle reaches the
		// desktop icon, create file, create uninstaller and environment handlers.
		boolean processed = processCommonOperation(phase, iu, context, data,
				mon);

		if (!processed) {

			// Checks run in this order and the first match wins; data of any other type is skipped
			// without error.
			if (data instanceof DesktopIconLinuxNativeData) {
				handleDesktopOperation(phase, iu, context,
						(DesktopIconLinuxNativeData) data, mon);
			} else if (data instanceof CreateFileNativeData) {
				context.performOperation(new CreateFileInstallOperation(phase, iu, context, (CreateFileNativeData) data), mon);
			} else if (data instanceof CreateUninstallerNativeData) {
				context.performOperation(new CreateUninstallerInstallOperation(phase, iu, context, (CreateUninstallerNativeData) data), mon);
			} else if (data instanceof EnvironmentNativeData) {
				context.performOperation(new EnvironmentInstallOperation(phase, iu, context, (EnvironmentNativeData) data), mon);
			}
		}
	}

	/**
	 * The qualification and session hooks accept unconditionally, returning OK_STATUS without
	 * reading their arguments.
	 */
	public IStatus qualify(AgentJob[] jobs, InstallContextTree rootCtx,
			Profile profile, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewProfile(Profile profile) {
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
		return Status.OK_STATUS;
	}

	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postInstallSession(AgentJob[] jobs, IStatus status,
			IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postUninstallSession(AgentJob[] jobs, IStatus status,
			IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus stop(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
