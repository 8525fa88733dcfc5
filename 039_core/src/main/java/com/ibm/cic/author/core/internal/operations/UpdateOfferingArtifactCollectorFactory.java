/*
 * Picks an artifact collector from a method name, ignoring case, and runs its static
 * collectIuArtifacts on the offering and base offering. A null method falls to the delta
 * collector. Only the non-equivalent-SEs collector receives the directory for dumping compared
 * SEs. A name matching no branch raises a CoreException rather than returning null.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class UpdateOfferingArtifactCollectorFactory {
	private static final String pluginId = CicAuthorCorePlugin.getPluginId();

	public static IFixOrUpdateCollector create(String method, IOffering offering, IOffering baseOffering,
			LinkedProperties predefineds, IProgressMonitor monitor, File dirDumpComparedSEs)
			throws IOException, CoreException {
		
		// Null is tested first, so a missing method selects delta without calling equalsIgnoreCase
		// on null.
		if (method == null || UpdateOfferingDeltaArtifactCollector.METHOD_DELTA.equalsIgnoreCase(method)) {
			return UpdateOfferingDeltaArtifactCollector.collectIuArtifacts(offering, baseOffering,
					predefineds, monitor);
		} else if (UpdateOfferingFixBasedArtifactCollector.METHOD_NON_EQUIVALENT_SES.equalsIgnoreCase(method)) {
			return UpdateOfferingFixBasedArtifactCollector.collectIuArtifacts(offering, baseOffering,
					predefineds, monitor, dirDumpComparedSEs);
		} else if (UpdateOfferingBasicArtifactCollector.METHOD_BASIC.equalsIgnoreCase(method)) {
			return UpdateOfferingBasicArtifactCollector.collectIuArtifacts(offering, baseOffering,
					predefineds, monitor);
		} else if ("servicedelta".equalsIgnoreCase(method)) { //$NON-NLS-1$
			// The service-delta name is written inline here rather than taken from a constant.
			return UpdateOfferingServiceDeltaArtifactCollector.collectIuArtifacts(offering, baseOffering,
					predefineds, monitor);
		} else {
			// The message is filled with the offering id, its version and the rejected method
			// name.
			String msg = NLS.bind(Messages.copyOfferingOperation_unknownMethodToDetermineArtifacts,
					new Object[] { offering.getIdentity().getId(), offering.getVersion(), method });
			IStatus status = new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.COPY_OFFERING_OP_UNKNOWN_METHOD_TO_DETERMINE_ARTIFACTS, msg, null);
			throw new CoreException(status);
		}
	}
}
