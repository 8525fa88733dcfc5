package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The default layout: the Offerings, ShareableEntities, Fixes and nl regions lie directly under
 * the repository location (the prefix is empty).
 */
public class LayoutPolicyDefaultLayout extends LayoutPolicy {
	/** Value for id, as written in the LayoutPolicy site property */
	public static final String VAL_ID = "P1"; //$NON-NLS-1$
	/** Value for layout policy's version */
	public static final String VAL_VERSION = "0.0.0.1"; //$NON-NLS-1$

	public LayoutPolicyDefaultLayout(IRepository repository) {
		super(repository);
	}

	/** {@inheritDoc} */
	public String getId() {
		return VAL_ID;
	}

	/** {@inheritDoc} */
	public String getVersion() {
		return VAL_VERSION;
	}

	/** {@inheritDoc} */
	public IPath getCalculatedFQDirPath(String metadataLocation, IContent content) {
		return new Path(metadataLocation).append(getRelativeTopDir(content));
	}

	/** {@inheritDoc} */
	public IPath getCalculatedRelativeDirPath(IContent content) {
		return new Path(getRelativeTopDir(content));
	}
}
