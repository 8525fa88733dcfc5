/*
 * Runs HP-UX native install data through the common native adapter in three stages, each tied to a
 * pair of phase numbers: 10/40, 21/51 and 30/60. The dispatcher first offers each data item to the
 * shared common handling. Only desktop icon data that the common handling does not take is run as
 * a desktop icon operation through the install context. That operation gets a supplementary log
 * writer, which is closed afterwards.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.hpux;

import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.hpux.DesktopIconHpuxNativeData;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * The install adapter for HP-UX native adapters
 */
public class NativeHpuxInstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {

	private final static String ID = "nativeHpux"; //$NON-NLS-1$

	private static Logger log = Logger.getLogger(NativeHpuxInstallAdapter.class);
	@Override
	public String getId() {
		return ID;
	}
	// each call passes the install phase followed by the matching uninstall phase
	@Override
	public IStatus preInstallConfigure(InstallableUnitPair iu,InstallContext activeContext,IProgressMonitor monitor) {
		return perform(10, 40, iu, activeContext, monitor);
	}
	@Override
	public IStatus install(InstallableUnitPair iu,InstallContext activeContext,IProgressMonitor monitor) {
		return perform(21, 51, iu, activeContext, monitor);
	}
		
	
	@Override
	public IStatus postInstallConfigure(InstallableUnitPair iu,InstallContext activeContext,IProgressMonitor monitor) {
		return perform(30, 60, iu, activeContext, monitor);
	}

	@Override
	protected Logger getLog() {
		return log;
	}

	@Override
	protected void customOperation(int phase, IInstallableUnit iu, InstallContext activeContext, ICommonNativeData op, PerformCommonNativeData nativeData,
			IProgressMonitor monitor) throws CoreException {
		// Custom operations get no HP-UX-specific handling and go straight to the shared
		// perform-operation processing.
		processCommonPerformOperation(phase, iu, activeContext, op, nativeData, monitor);
	}

	/**
	 * The desktop operation acts only in phases 21 and 51, so calls from the pre- and
	 * post-configure stages do nothing and return OK.
	 */
	private void handleDesktopOperation(int phase, IInstallableUnit iu, InstallContext activeContext, DesktopIconHpuxNativeData desktopNativeData,
			IProgressMonitor monitor) throws CoreException {
		SupplementaryLogWriter out = SupplementaryLogWriter.create();
		try {
			DesktopIconHpuxInstallOperation desktopIconHpuxInstallOperation = new DesktopIconHpuxInstallOperation(phase, iu, activeContext, desktopNativeData,
					out);
			activeContext.performOperation(desktopIconHpuxInstallOperation, monitor);
		} finally {
			try {
				// Closing in finally releases the writer even if performOperation throws. An
				// IOException on close becomes a CoreException, which replaces any exception
				// already leaving the try block.
				out.close();
			} catch (IOException e1) {
				throw Util.coreException(e1, null);
			}
		}
	}
	

	protected void dispatcher(int phase, IInstallableUnit iu, InstallContext activeContext, ICommonNativeData op,
			IProgressMonitor monitor) throws CoreException {
		boolean performed = processCommonOperation(phase, iu, activeContext, op, monitor);
		if (!performed) {	// if its not one of the cases handled in processCommonOperation()
			// Data that the common handling does not take and that is not desktop icon data is
			// skipped without an error.
			if (op instanceof DesktopIconHpuxNativeData)
			{
				handleDesktopOperation(phase,iu, activeContext, (DesktopIconHpuxNativeData)op, monitor);
			}
		}
	}

}
