/*
 * Declares the contract for turning a bundle model, with p2 metadata and artifact sources, into
 * CIC content documents, reporting progress through the monitor and status through
 * ITransformStatus.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IBundleTransformer extends ITransformStatus  {
	public IContent[] transform(IBundleModel model, IP2MetadataSource[] metadata,
					IP2ArtifactSource[] artifacts, IProgressMonitor monitor) throws CoreException;

}
