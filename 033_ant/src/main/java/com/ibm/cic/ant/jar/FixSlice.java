/*
 * A fix id that can carry one optional platform slice selector: adding a second one throws
 * BuildException, and getPlatformSliceInfo returns that selector or null.
 */
package com.ibm.cic.ant.jar;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

public class FixSlice extends FixId {

	private List<PlatformSliceSelector> platformSelectors = new ArrayList<PlatformSliceSelector>();

	public void addPlatform(PlatformSliceSelector s) {
		if (platformSelectors.size() == 1) {
 			throw new BuildException("Only one \"platform\" child is allowed for the \"fix\" element."); //$NON-NLS-1$
		}
		platformSelectors.add(s);
	}

	public PlatformSliceSelector getPlatformSliceInfo() {
		if (platformSelectors.size() > 0) {
			return platformSelectors.get(0);
		}
		return null;
	}
}
