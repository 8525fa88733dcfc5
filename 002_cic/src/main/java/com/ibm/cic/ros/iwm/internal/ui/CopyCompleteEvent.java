package com.ibm.cic.ros.iwm.internal.ui;

import com.ibm.cic.common.core.model.IOfferingOrFix;

/**
 * The data of the authoring program's event 702: a package has been copied, with the download
 * size in bytes of the artifacts copied for it.
 */
public class CopyCompleteEvent {

	private final IOfferingOrFix offeringOrFix;
	private final long artifactsSize;

	public CopyCompleteEvent(IOfferingOrFix offeringOrFix, long artifactsSize) {
		this.offeringOrFix = offeringOrFix;
		this.artifactsSize = artifactsSize;
	}

	public IOfferingOrFix getOfferingOrFix() {
		return offeringOrFix;
	}

	public long getArtifactsSize() {
		return artifactsSize;
	}
}
