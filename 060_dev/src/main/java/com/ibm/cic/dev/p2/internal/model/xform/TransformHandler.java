/*
 * Dispatches a transform model to the fragment, bundle or feature-group transformer matching its
 * runtime type. It returns that transformer's content and folds any non-OK status into the
 * caller's multi-status. One transformer of each kind is built up front and reused on every call,
 * with reset called before each use.
 */
package com.ibm.cic.dev.p2.internal.model.xform;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.dev.p2.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.dev.p2.ops.IBundleModel;
import com.ibm.cic.dev.p2.ops.IFeatureGroupModel;
import com.ibm.cic.dev.p2.ops.IFragmentModel;
import com.ibm.cic.dev.p2.ops.ITransformModel;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;

public class TransformHandler {
	private FragmentTransformer fFragmentX;
	private BundleTransformer fBundleX;
	private FeatureGroupTransformer fFeatureX;
	
	/**
	 * The flag is passed only to the feature-group transformer.
	 */
	public TransformHandler(boolean allowMissingBundles){
		fFragmentX = new FragmentTransformer();
		fBundleX = new BundleTransformer();
		fFeatureX = new FeatureGroupTransformer(allowMissingBundles);
	}

	public IContent[] transform(ITransformModel model, IP2MetadataSource[] md, IP2ArtifactSource[] artifacts, MultiStatus statResult, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(Messages.bind(Messages.TransformHandler_taskLabel,model.getP2Unit().getId(),model.getP2Unit().getVersionStr()), 1);
		try {
			IContent[] ret;
			IStatus s;
			// Fragments must be tested first: IFragmentModel extends IBundleModel, so an earlier
			// bundle check would route fragments to the bundle transformer.
			if (model instanceof IFragmentModel){
				fFragmentX.reset();
				ret = fFragmentX.transform((IBundleModel)model, md, artifacts, monitor);
				s = fFragmentX.getStatus();
				// OK statuses are skipped, so statResult gathers only warnings and errors.
				if (!s.isOK()){
					OpUtils.addToStatus(statResult, s);
				}
			}
			else if (model instanceof IBundleModel){
				fBundleX.reset();
				ret = fBundleX.transform((IBundleModel)model, md, artifacts, monitor);
				s = fBundleX.getStatus();
				if (!s.isOK()){
					OpUtils.addToStatus(statResult, s);
				}
			}
			else if (model instanceof IFeatureGroupModel){
				fFeatureX.reset();
				ret =  fFeatureX.transform((IFeatureGroupModel)model, md, artifacts, monitor);
				s = fFeatureX.getStatus();
				if (!s.isOK()){
					OpUtils.addToStatus(statResult, s);
				}
			}
			else
				ret = new IContent[0];
			// A model of none of the three kinds returns an empty array and adds nothing to
			// statResult.
			return ret;
		}
		finally {
			// Runs even when a transformer throws CoreException.
			monitor.done();
		}
	}
}
