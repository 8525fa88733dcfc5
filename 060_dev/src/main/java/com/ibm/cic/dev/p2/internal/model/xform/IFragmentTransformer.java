/*
 * Contract for turning a fragment model, together with p2 metadata and artifact sources, into
 * content items, with the outcome status readable afterwards through getStatus.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.dev.p2.ops.IFragmentModel;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFragmentTransformer extends ITransformStatus {
	IContent[] transform(IFragmentModel fragment, IP2MetadataSource md, IP2ArtifactSource artifacts, IProgressMonitor monitor) throws CoreException;
}
