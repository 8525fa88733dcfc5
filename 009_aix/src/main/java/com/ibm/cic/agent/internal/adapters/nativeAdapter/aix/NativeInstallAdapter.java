/*
 * Install adapter with the id "nativeAix" that hooks native data into the agent's install phases.
 * The configure and install hooks each pass a fixed pair of phase numbers to the inherited perform
 * method. The overridden dispatcher lets the inherited common handling try first, and only then
 * sends DesktopIconNativeData to a DesktopIconInstallOperation run by the InstallContext. The
 * session, qualify and stop hooks report OK without doing any work, while preInstall, postInstall,
 * complete and restart return null.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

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
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.aix.DesktopIconNativeData;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class NativeInstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {
	/**
	 * Returned by getId as this adapter's identifier.
	 */
	private static final String ID = "nativeAix"; //$NON-NLS-1$
	private static Logger log = Logger.getLogger(NativeInstallAdapter.class);

	public NativeInstallAdapter() {
		super();
	}

	/**
	 * No session hook has work to do here; each one reports success.
	 */
	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postInstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus postUninstallSession(AgentJob[] jobs, IStatus sessionStatus, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preInstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	public IStatus preUninstallSession(AgentJob[] jobs, IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * @see IInstallAdaptor#getId()
	 */
	public String getId() {
		return ID;
	}

	/**
	 * @see IInstallAdaptor#qualify(IOfferingOrFix, InstallContextTree,
	 *      Profile, IProgressMonitor)
	 */
	public IStatus qualify(IOfferingOrFix offeringOrFix, InstallContextTree rootContext, Profile profile, IProgressMonitor monitor) {
		return (Status.OK_STATUS);
	}

	/**
	 * @see IInstallAdaptor#qualifyNewProfile(Profile)
	 */
	public IStatus qualifyNewProfile(Profile profile) {
		return (Status.OK_STATUS);
	}

	/**
	 * @see IInstallAdaptor#qualifyNewOffering(Profile, IOffering)
	 */
	public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
		return (Status.OK_STATUS);
	}

	/**
	 * @see IInstallAdaptor#stop(IProgressMonitor)
	 */
	public IStatus stop(IProgressMonitor monitor) {
		return (Status.OK_STATUS);
	}

	/**
	 * @see IInstallAdaptor#restart(InstallContext)
	 */
	public IStatus restart(InstallContext context) {
		// Returns null rather than a status, as preInstall, postInstall and complete also do; a
		// caller reading the result must allow for null.
		return null;
	}

	/**
	 * @see IInstallAdaptor#preInstallConfigure(InstallableUnitPair,
	 *      InstallContext, IProgressMonitor)
	 */
	public IStatus preInstallConfigure(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		// The 10 and 40 go unchanged to the inherited perform; install and postInstallConfigure
		// pass 21/51 and 30/60 the same way.
		int phase = 10;

		return perform(phase, 40, pair, context, monitor);
	}

	/**
	 * @see IInstallAdaptor#preInstall(InstallContext, IProgressMonitor)
	 */
	public IStatus preInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * @see IInstallAdaptor#install(InstallableUnitPair, InstallContext,
	 *      IProgressMonitor)
	 */
	public IStatus install(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		int phase = 21;

		return perform(phase, 51, pair, context, monitor);
	}

	/**
	 * @see IInstallAdaptor#postInstall(InstallContext, IProgressMonitor)
	 */
	public IStatus postInstall(InstallContext context, IProgressMonitor monitor) {
		return null;
	}

	/**
	 * @see IInstallAdaptor#postInstallConfigure(InstallableUnitPair,
	 *      InstallContext, IProgressMonitor)
	 */
	public IStatus postInstallConfigure(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		int phase = 30;
		return perform(phase, 60, pair, context, monitor);
	}

	/**
	 * @see IInstallAdaptor#complete(InstallContext, IProgressMonitor)
	 */
	public IStatus complete(InstallContext context, IProgressMonitor monitor) {

		return null;
	}

	/**
	 * Supplies this class's static logger.
	 */
	protected Logger getLog() {
		return log;
	}

	/**
	 * Custom perform data goes straight to the inherited common handler with nothing added here.
	 */
	protected void customOperation(int phase, IInstallableUnit unit, InstallContext context, ICommonNativeData data, PerformCommonNativeData performData, IProgressMonitor monitor) throws CoreException {
		processCommonPerformOperation(phase, unit, context, data, performData, monitor);
	}

	private void handleDesktopOperation(int phase, IInstallableUnit unit, InstallContext context, DesktopIconNativeData data, IProgressMonitor monitor) throws CoreException {
		// A writer built on this class's logger receives the output of the commands the operation
		// runs.
		SupplementaryLogWriter writer = new SupplementaryLogWriter(log);
		try {
			DesktopIconInstallOperation op = new DesktopIconInstallOperation(phase, unit, context, data, writer);
			// The context runs the operation; the finally block closes the writer whether or not
			// this throws.
			context.performOperation(op, monitor);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// A close failure becomes a CoreException; if performOperation had already
					// thrown, this new exception replaces that one.
					throw Util.coreException(e, null);
				}
			}
		}
	}

	protected void dispatcher(int phase, IInstallableUnit unit, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {
		// Common native data types are tried first; the desktop icon case is checked only when
		// none handled the data, and any other data type is ignored.
		boolean processed = processCommonOperation(phase, unit, context, data, monitor);
		if (!processed) {
			if (data instanceof DesktopIconNativeData) {
				handleDesktopOperation(phase, unit, context, (DesktopIconNativeData) data, monitor);
			}
		}
	}

}
