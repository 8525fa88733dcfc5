/*
 * Registers the nativeWin32 install adaptor and turns native Windows data into install operations.
 * The three unit-level hooks each pass an install phase and its matching uninstall phase to the
 * inherited perform: 10/40, 21/51 and 30/60. The session-level hooks either return null or report
 * OK without doing work. When dispatcher is called for a data item, the inherited common handling
 * tries it first. Anything left over is matched by type to a registry, shortcut, desktop-icon,
 * special-file or environment operation, which is then built and handed to the install context.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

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

	private static final String ID = "nativeWin32"; //$NON-NLS-1$

	/**
	 * Shared static logger, returned by getLog for use by the inherited adapter code.
	 */
	private static Logger log = Logger.getLogger(NativeWin32InstallAdapter.class);

	public String getId() {
		return ID;
	}

	/**
	 * Returns null rather than a status, as preInstall and postInstall also do, whereas the
	 * qualify, session and stop hooks return OK.
	 */
	public IStatus restart(InstallContext context) {
		return null;
	}

	public IStatus preInstallConfigure(InstallableUnitPair unitPair, InstallContext context, IProgressMonitor monitor) {
		// install phase and its matching uninstall phase
		return perform(10, 40, unitPair,
				context, monitor);
	}

	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	public IStatus install(InstallableUnitPair unitPair, InstallContext context, IProgressMonitor monitor) {
		// Phase 21 is the number that DesktopIconWin32InstallOperation and
		// EnvironmentInstallOperation act on to install, and 51 is the one they act on to
		// uninstall.
		return perform(21, 51, unitPair, context, monitor);
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	public IStatus postInstallConfigure(InstallableUnitPair unitPair, InstallContext context,
			IProgressMonitor monitor) {
		return perform(30, 60, unitPair,
				context, monitor);
	}

	public IStatus qualify(AgentJob[] batchedJobs, InstallContextTree rootContext, Profile profileToQualify, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewProfile(Profile profile) {
		return Status.OK_STATUS;
	}

	public IStatus initializeNewProfile(Profile profile) {
		return Status.OK_STATUS;
	}

	public IStatus qualifyNewOffering(Profile profileToQualify, IOffering offering) {
		return Status.OK_STATUS;
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void dispatcher(int phase, IInstallableUnit unit, InstallContext context, ICommonNativeData data,
			IProgressMonitor monitor) throws CoreException {
		// Common native data is handled by the base class first, and only when it reports the item
		// unprocessed are the Windows-specific types checked.
		boolean processed = processCommonOperation(phase, unit, context, data, monitor);
		if (!processed) {
			// Each test casts through Object, so the instanceof and cast compile whatever the
			// static relation between ICommonNativeData and the Windows data classes. The first
			// matching type wins, and data of any other type is left unhandled without error.
			if ((Object) data instanceof RegistryNativeData) {
				handleRegistryOperation(phase, unit, context, (RegistryNativeData) (Object) data, monitor);
			} else if ((Object) data instanceof ShortcutNativeData) {
				handleShortcutOperation(phase, unit, context, (ShortcutNativeData) (Object) data, monitor);
			} else if ((Object) data instanceof DesktopIconWin32NativeData) {
				handleDesktopOperation(phase, unit, context, (DesktopIconWin32NativeData) (Object) data, monitor);
			} else if ((Object) data instanceof SpecialFileNativeData) {
				handleSpecialFileOperation(phase, unit, context, (SpecialFileNativeData) (Object) data, monitor);
			} else if ((Object) data instanceof EnvironmentNativeData) {
				handleEnvironmentOperation(phase, unit, context, (EnvironmentNativeData) (Object) data, monitor);
			}
		}
	}

	private void handleRegistryOperation(int phase, IInstallableUnit unit, InstallContext context,
			RegistryNativeData data, IProgressMonitor monitor) throws CoreException {
		// Each handler builds an operation carrying phase, unit, context and data and passes it
		// with the monitor to context.performOperation. The phase decides the effect: the
		// desktop-icon and environment operations act only on phases 21 and 51 and report OK for
		// others.
		RegistryInstallOperation install = new RegistryInstallOperation(phase, unit, context, data);
		context.performOperation(install, monitor);
	}

	private void handleShortcutOperation(int phase, IInstallableUnit unit, InstallContext context,
			ShortcutNativeData data, IProgressMonitor monitor) throws CoreException {
		ShortcutInstallOperation install = new ShortcutInstallOperation(phase, unit, context, data);
		context.performOperation(install, monitor);
	}

	private void handleDesktopOperation(int phase, IInstallableUnit unit, InstallContext context,
			DesktopIconWin32NativeData data, IProgressMonitor monitor) throws CoreException {
		DesktopIconWin32InstallOperation install = new DesktopIconWin32InstallOperation(phase, unit, context, data);
		context.performOperation(install, monitor);
	}

	private void handleSpecialFileOperation(int phase, IInstallableUnit unit, InstallContext context,
			SpecialFileNativeData data, IProgressMonitor monitor) throws CoreException {
		SpecialFileInstallOperation install = new SpecialFileInstallOperation(phase, unit, context, data);
		context.performOperation(install, monitor);
	}

	private void handleEnvironmentOperation(int phase, IInstallableUnit unit, InstallContext context,
			EnvironmentNativeData data, IProgressMonitor monitor) throws CoreException {
		EnvironmentInstallOperation install = new EnvironmentInstallOperation(phase, unit, context, data);
		context.performOperation(install, monitor);
	}

	@Override
	protected void customOperation(int phase, IInstallableUnit unit, InstallContext context, ICommonNativeData data,
			PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException {
		// Perform data goes unchanged to the inherited common handling, with nothing added for
		// Windows.
		processCommonPerformOperation(phase, unit, context, data, performData, monitor);
	}

	public IStatus completeSession(AgentJob[] batchedJobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus stop(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
}
