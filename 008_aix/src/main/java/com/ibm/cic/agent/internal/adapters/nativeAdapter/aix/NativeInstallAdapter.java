package com.ibm.cic.agent.internal.adapters.nativeAdapter.aix;

import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.ICommonNativeInstallAdapter;
import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.commonNativeAdapterData.ICommonNativeData;
import com.ibm.cic.common.commonNativeAdapterData.PerformCommonNativeData;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.nativeAdapterData.aix.DesktopIconNativeData;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Responsible for invoking additional aix native installer operations 
 *       for new categories of data used by installable units. 
 */
public class NativeInstallAdapter extends ICommonNativeInstallAdapter implements IInstallAdaptor {
	private static final String ID = "nativeAix"; //$NON-NLS-1$
	private static Logger log = Logger.getLogger(NativeInstallAdapter.class);

	public String getId() {
		return ID;
	}

	public IStatus preInstallConfigure(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor) {
		// Each phase pair (10/40, 21/51, 30/60) is passed to perform unchanged, and the shown code
		// gives them no further meaning.
		return perform(10, 40, iu, context, monitor);
	}

	public IStatus install(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor) {
		return perform(21, 51, iu, context, monitor);
	}

	public IStatus postInstallConfigure(InstallableUnitPair iu, InstallContext context, IProgressMonitor monitor) {
		return perform(30, 60, iu, context, monitor);
	}

	protected Logger getLog() {
		return NativeInstallAdapter.log;
	}

	@Override
	protected void customOperation(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, PerformCommonNativeData commonData, IProgressMonitor monitor)
			throws CoreException {
		// Every custom operation is delegated to the common handler; the dispatcher below is a
		// separate path.
		processCommonPerformOperation(phase, iu, context, data, commonData, monitor);
	}

	/**
	 * Handles DesktopIcon Category
	 * 
	 * @param phase the install phase
	 *            
	 * @param iu 
	 *            The IU being installed.
	 *            
	 * @param context 
	 *            The install context for the IU.
	 *            
	 * @param data 
	 *            The data to process.
	 *            
	 * @param monitor 
	 *            The progress monitor to display basic progress information to 
	 *            
	 * @throws CoreException
	 *             if any of the data category operations fail.
	 *             
	 */
	private void handleDesktopOperation(int phase, IInstallableUnit iu, InstallContext context, DesktopIconNativeData data, IProgressMonitor monitor) throws CoreException {
		// The writer is created before the try block, so the finally block can always close it,
		// even when performOperation throws.
		SupplementaryLogWriter out = SupplementaryLogWriter.create();
		try {
			// TODO:  The native installer log is opened for writing, and writer is passed to
			//        the operation that will write the log info.
			//        Determine if the log info should be placed at some other location.
			final DesktopIconInstallOperation op = new DesktopIconInstallOperation(phase, iu, context, data, out);
			// The operation's doPerform only returns OK, so running it writes no desktop file.
			// createDesktopFile is never called from the code shown.
			context.performOperation(op, monitor);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// A close failure inside finally replaces any CoreException that performOperation
				// threw.
				throw Util.coreException(e, null);
			}
		}
	}

	// Process operation based on contribution category
	// TODO:  Add additional methods as more category operations are added
	//
    protected void dispatcher(int phase, IInstallableUnit iu, InstallContext context, ICommonNativeData data, IProgressMonitor monitor) throws CoreException {
    	// If dispatcher is invoked, but no adapter specific type data exists, then process operation as
		// defined for the common native installer adapter    	
		boolean processed = processCommonOperation(phase, iu, context, data, monitor);
    	// Common categories take priority, so DesktopIcon handling runs only for data the common
    	// adapter did not handle.
    	if (processed)
    		return;
    	// Any other data type that is not processed is silently ignored.
    	if (data instanceof DesktopIconNativeData)
    		handleDesktopOperation(phase, iu, context, (DesktopIconNativeData) data, monitor);
		
	}
}
