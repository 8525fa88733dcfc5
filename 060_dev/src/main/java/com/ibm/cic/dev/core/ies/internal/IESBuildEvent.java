/*
 * Immutable value holding an event code, a status, and the executor and component build it
 * concerns.
 */
package com.ibm.cic.dev.core.ies.internal;

import org.eclipse.core.runtime.IStatus;

public class IESBuildEvent {
	/**
	 * The codes fit in a byte, with BUILDS_DONE and ERROR placed near the two ends of the byte
	 * range.
	 */
	public static final byte BUILDS_DEFINED = 1;
	public static final byte BUILD_RESOLVED = 2;
	public static final byte BUILDS_DONE = 127;
	public static final byte ERROR = -127;
	
	private byte fId;
	private IStatus fStatus;
	private IESBuildExecutor fExec;
	private IESComponentBuild fComp;
	
	public IESBuildEvent(IESBuildExecutor executor, IESComponentBuild comp, byte id, IStatus s) {
		fId = id;
		fStatus = s;	
		fExec = executor;
		fComp = comp;
	}
	
	public byte getEventId() {
		return fId;
	}
	
	public IStatus getStatus() {
		return fStatus;
	}
	
	public IESBuildExecutor getExecutor() {
		return fExec;
	}
	
	public IESComponentBuild getComponent() {
		return fComp;
	}
}
