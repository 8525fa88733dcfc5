/*
 * An update offering id holding at most one platform selector: a second addPlatform throws
 * BuildException, and getPlatformSliceInfo returns null when none was added.
 */
package com.ibm.cic.ant.jar;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Update offering id that may carry a single platform slice selector.
 */
public class UpdateOfferingSlice extends UpdateOfferingId {

    private List<PlatformSliceSelector> platformSelectors = new ArrayList();

    public void addPlatform(PlatformSliceSelector s) {
        if (platformSelectors.size() == 1) {
 			throw new BuildException("Only one \"platform\" child is allowed for the \"updateOfferingId\" element.");
		}
		platformSelectors.add(s);
    }

	public PlatformSliceSelector getPlatformSliceInfo() {
		if (platformSelectors.size() > 0)
			return platformSelectors.get(0);
		return null;
	}


}
