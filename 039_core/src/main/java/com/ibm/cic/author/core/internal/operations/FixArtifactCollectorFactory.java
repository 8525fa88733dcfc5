/*
 * Chooses how the artifacts of a fix are collected, based on a method string. A null method or
 * "all", in any letter case, delegates to FixAllArtifactCollector. "minimal" first asks the
 * supplied callback to compute shareable-item equivalence and passes the result to
 * FixArtifactCollector. Any other value throws a CoreException whose message names the fix id,
 * version and method.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class FixArtifactCollectorFactory {
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	/**
	 * Lets the caller defer the equivalence computation; create calls it only for the "minimal"
	 * method.
	 */
	public interface IComputeShareableEntitiesEquivalentIfNeeded {
		int getMonitorCost();
		ShareableItemSetEquivalent computeShareableEntitiesEquivalent(IProgressMonitor monitor) throws CoreException;
	}
	
	public static final String DEFAULT_METHOD = "all"; //$NON-NLS-1$
	
	/** 
	 * Create a FixArtifact collector based on the value of 'method'
	 * ("all" or null, "minimal"; anything else fails with a CoreException).
	 * 
	 * @param method
	 * @param cShareableEntitiesEquivalentIfNeeded
	 * @param fix
	 * @param baseOffering
	 * @param selectedIUs
	 * @param fixProperties
	 * @param monitor
	 */
	public static IFixOrUpdateCollector create(String method, IComputeShareableEntitiesEquivalentIfNeeded cShareableEntitiesEquivalentIfNeeded, IFix fix, IOffering baseOffering, Set selectedIUs, LinkedProperties fixProperties, IProgressMonitor monitor) throws CoreException {
		if (method == null || DEFAULT_METHOD.equalsIgnoreCase(method)) {
			return FixAllArtifactCollector.collectIuArtifacts(fix, baseOffering, selectedIUs, fixProperties, monitor);
		}
		
		else if ("minimal".equalsIgnoreCase(method)) { //$NON-NLS-1$
			// The equivalence computation runs under the first of two slices of this split
			// monitor.
			SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
			try {
				ShareableItemSetEquivalent equivalentSEs = cShareableEntitiesEquivalentIfNeeded.computeShareableEntitiesEquivalent(spm.next());
				return FixArtifactCollector.collectIuArtifacts(equivalentSEs, fix, baseOffering, selectedIUs, monitor);
			} finally {
				// Runs even if computation or collection throws, so the split monitor is always
				// finished.
				spm.done();
			}
		}
		else {
			// The unknown method string is reported together with the fix id and version that
			// requested it.
			String msg = NLS.bind(Messages.copyOfferingOperation_unknownMethodToDetermineArtifacts , new Object[] {fix.getIdentity().getId(), fix.getVersion(), method});
			IStatus status = new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_UNKNOWN_METHOD_TO_DETERMINE_ARTIFACTS, msg, null);
			throw new CoreException(status);
		}
	}

}
