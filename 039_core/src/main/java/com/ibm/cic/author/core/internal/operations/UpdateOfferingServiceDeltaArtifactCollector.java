package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.io.IOException;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The method "servicedelta": the artifacts that the method "service" chooses, less those that the
 * base offering already has (as the method "delta" leaves them out).
 * <p>This class should only be constructed off of {@link UpdateOfferingArtifactCollectorFactory}
 */
public class UpdateOfferingServiceDeltaArtifactCollector {
	public static final String METHOD_SERVICE_DELTA = "servicedelta"; //$NON-NLS-1$
	public static final String ALGORITHM = METHOD_SERVICE_DELTA + "_1.0"; //$NON-NLS-1$

	public static UpdateOfferingBasicArtifactCollector collectIuArtifacts(IOffering offering, IOffering baseOffering,
			LinkedProperties predefineds, IProgressMonitor monitor) throws IOException, CoreException {
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		Set baseArtifacts = ArtifactCollectUtils.getArtifactSet(UpdateOfferingArtifactCollector.pruneOffering(baseOffering, spm.next()));
		return UpdateOfferingBasicArtifactCollector.collectIuArtifacts(ALGORITHM, baseArtifacts, offering, baseOffering, predefineds, spm.next());
	}
}
