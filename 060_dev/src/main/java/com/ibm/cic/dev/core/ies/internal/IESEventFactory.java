/*
 * Creates IESBuildEvent objects with the executor as source. Each event kind gets its own status:
 * OK for defined builds, the build's own status on resolution, and the executor's status at the
 * moment of the call when done.
 */
package com.ibm.cic.dev.core.ies.internal;

import org.eclipse.core.runtime.Status;

public class IESEventFactory {
	private IESBuildExecutor fExec;
	
	public IESEventFactory(IESBuildExecutor exec) {
		fExec = exec;
	}
	
	public IESBuildEvent buildsDefined() {
		return new IESBuildEvent(fExec, null, IESBuildEvent.BUILDS_DEFINED, Status.OK_STATUS);
	}

	public IESBuildEvent buildResolved(IESComponentBuild build) {
		return new IESBuildEvent(fExec, build, IESBuildEvent.BUILD_RESOLVED, build.getStatus());
	}

	public IESBuildEvent buildDone() {
		return new IESBuildEvent(fExec, null, IESBuildEvent.BUILDS_DONE, fExec.getStatus());
	}
	
	
}
