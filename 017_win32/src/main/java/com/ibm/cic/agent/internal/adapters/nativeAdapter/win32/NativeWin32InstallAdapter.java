/*
 * Windows native install adapter, registered under the id nativeWin32, that turns native data
 * entries into platform operations. Three per-unit hooks forward fixed phase-number pairs to the
 * inherited perform, which calls back into dispatcher. The dispatcher first lets the common
 * handler claim the data. Otherwise it picks an operation class by the data's runtime type and
 * runs it at once. The qualify and session hooks always report OK. restart, preInstall,
 * postInstall and complete return null instead of a status.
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
	 * Returned by getId, so this string is how the adapter is identified.
	 */
	private static final String ID = "nativeWin32"; //$NON-NLS-1$

	/**
	 * Exposed to the superclass through getLog.
	 */
	private static Logger log = Logger.getLogger(NativeWin32InstallAdapter.class);
	
	@Override
	public String getId() {
		return ID;
	}


	/**
	 * Returns null, not a status object, as do preInstall, postInstall and complete.
	 */
	public IStatus restart(InstallContext context) {
		return null;
	}

	//Pre Install Configure
	public IStatus preInstallConfigure(InstallableUnitPair iuPair, InstallContext context, IProgressMonitor monitor) {
		// Each per-unit hook passes two phase numbers to the inherited perform; the pairs are
		// 10/40, 21/51 and 30/60.
		return perform(10, 40, iuPair, context, monitor);
	}

	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	//Install
	public IStatus install(InstallableUnitPair iuPair, InstallContext context, IProgressMonitor monitor) {
		// The 21 and 51 values here are the two phases that DesktopIconWin32InstallOperation
		// reacts to, creating the shortcut at 21 and deleting it at 51.
		return perform(21, 51, iuPair, context, monitor);
	}

	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	//Post Install Configure
	public IStatus postInstallConfigure(InstallableUnitPair iuPair, InstallContext context, IProgressMonitor monitor) {
		return perform(30, 60, iuPair, context, monitor);
	}

	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	//Configure profile support
	public IStatus qualify(IOfferingOrFix offeringOrFix, InstallationContextTree rootContext, Profile profile, IProgressMonitor monitor) {
		// Accepts every offering, tree and profile without checking them.
		return Status.OK_STATUS;
	}
	
	public IStatus qualifyNewProfile(Profile profile) {
		return Status.OK_STATUS;
	}
	
	public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
		return Status.OK_STATUS;
	}
	
	//Pre/Post Install session
	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
	
	public IStatus postInstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
	
	//Pre/Post Uninstall session
	public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}
	
	public IStatus postUninstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * Lets the shared superclass code log through this class's logger.
	 */
	@Override
	protected Logger getLog() {
		return log;
	}
	
	@Override
	protected void dispatcher(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {
		// Common handling gets first chance; when it returns true, none of the Windows-specific
		// branches run for this data.
		boolean isCommonAdapter = processCommonOperation(phase, iu, context, data, monitor); //Common operations
        if (!isCommonAdapter) { //Platform Specific operations
    		// Data matching none of the five types is skipped without error or log entry.
    		if(data instanceof RegistryNativeData) {
    			handleRegistryOperation(phase, iu, context, (RegistryNativeData)data, monitor);
    		} else if(data instanceof ShortcutNativeData) {
    			handleShortcutOperation(phase, iu, context, (ShortcutNativeData)data, monitor);
    		} else if(data instanceof DesktopIconWin32NativeData) {
    			handleDesktopOperation(phase, iu, context, (DesktopIconWin32NativeData)data, monitor);
    		} else if (data instanceof SpecialFileNativeData) {
    			handleSpecialFileOperation(phase, iu, context, (SpecialFileNativeData)data, monitor);
    		} else if (data instanceof EnvironmentNativeData) {
    			handleEnvironmentOperation(phase, iu, context, (EnvironmentNativeData)data, monitor);
    		}
        }
	}

	/**
	 * Each handler builds a new operation for one phase and data item and runs it right away, so
	 * no operation state is kept between calls. A CoreException from perform passes straight up to
	 * the caller.
	 */
	private void handleRegistryOperation(int phase, IInstallableUnit iu, InstallContext context, RegistryNativeData registryData, IProgressMonitor monitor) throws CoreException {
		RegistryInstallOperation operation = new RegistryInstallOperation(phase, iu, context, registryData);
		operation.perform(monitor);
	}
	
	private void handleShortcutOperation(int phase, IInstallableUnit iu, InstallContext context, ShortcutNativeData shortcutData, IProgressMonitor monitor) throws CoreException {
		ShortcutInstallOperation operation = new ShortcutInstallOperation(phase, iu, context, shortcutData);
		operation.perform(monitor);
	}
	
	private void handleDesktopOperation(int phase, IInstallableUnit iu, InstallContext context, DesktopIconWin32NativeData desktopData, IProgressMonitor monitor) throws CoreException {
		DesktopIconWin32InstallOperation operation = new DesktopIconWin32InstallOperation(phase, iu, context, desktopData);
		operation.perform(monitor);
	}
	
	private void handleSpecialFileOperation(int phase, IInstallableUnit iu, InstallContext context, SpecialFileNativeData specialFileData, IProgressMonitor monitor) throws CoreException {
		SpecialFileInstallOperation operation = new SpecialFileInstallOperation(phase, iu, context, specialFileData);
		operation.perform(monitor);
	}
	
	private void handleEnvironmentOperation(int phase, IInstallableUnit iu, InstallContext context, EnvironmentNativeData envData, IProgressMonitor monitor) throws CoreException {
		EnvironmentInstallOperation operation = new EnvironmentInstallOperation(phase, iu, context, envData);
		operation.perform(monitor);
	}
	
	@Override
	protected void customOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {
		// Every custom operation is handed to the common perform path; no Windows-specific work is
		// added here.
		processCommonPerformOperation(phase, iu, context, data, monitor);		
	}
	
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		// The completeSession and stop hooks also always report OK.
		return Status.OK_STATUS;
		
	}
	
	public IStatus stop(IProgressMonitor progress) {
		return Status.OK_STATUS;
	}
}
