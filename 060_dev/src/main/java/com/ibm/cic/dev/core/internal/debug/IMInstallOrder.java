package com.ibm.cic.dev.core.internal.debug;

/**
 * The install order the engine reports (its engine operations and their unit pairs, as a variable
 * tree), with the place where the install thread is suspended.
 */
public class IMInstallOrder {

	private IMVariable fOrder;
	private boolean fReversed;
	private int fEngineOperationId = -1;
	private String fIuPhase;
	private String fUnitParentId;
	private String fUnitId;
	private String fUnitVersion;

	public IMInstallOrder(IMVariable order) {
		fOrder = order;
	}

	/** @return the install order as a variable; null before the engine reported it */
	public synchronized IMVariable getVariable() {
		return fOrder;
	}

	/** The engine runs the pairs of the current operation in reverse order (an uninstall). */
	public synchronized void reversePairs() {
		fReversed = !fReversed;
	}

	public synchronized boolean isReversed() {
		return fReversed;
	}

	/** Where the install thread is suspended; an engine operation id of -1 (and nulls) when it runs. */
	public synchronized void setCurrentSuspended(int engineOperationId, String iuPhase, String unitParentId, String unitId, String unitVersion) {
		fEngineOperationId = engineOperationId;
		fIuPhase = iuPhase;
		fUnitParentId = unitParentId;
		fUnitId = unitId;
		fUnitVersion = unitVersion;
	}

	public synchronized int getCurrentEngineOperationId() {
		return fEngineOperationId;
	}

	public synchronized String getCurrentIuPhase() {
		return fIuPhase;
	}

	public synchronized String getCurrentUnitParentId() {
		return fUnitParentId;
	}

	public synchronized String getCurrentUnitId() {
		return fUnitId;
	}

	public synchronized String getCurrentUnitVersion() {
		return fUnitVersion;
	}
}
