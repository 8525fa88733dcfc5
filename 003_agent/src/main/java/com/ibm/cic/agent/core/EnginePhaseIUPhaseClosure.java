package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * Reports a cancellation of the wrapped monitor only once, and only if the
 * phase is cancellable at that moment.
 */
class EnginePhaseIUPhaseClosure extends ProgressMonitorWrapper {
	
	/**
	 * The cancel flags are shared one-element arrays, so all wrappers made with the same arrays
	 * report a cancel at most once between them.
	 */
	final Engine.Phase.IUPhase iuPhase;
	private final boolean[] wasCanceled;
	private final boolean[] cancellable;

	EnginePhaseIUPhaseClosure(Engine.Phase.IUPhase iuPhase, IProgressMonitor pm, boolean[] wasCanceled, boolean[] cancellable) {
		super(pm);
		this.iuPhase = iuPhase;
		this.wasCanceled = wasCanceled;
		this.cancellable = cancellable;
	}

	@Override
	public boolean isCanceled() {
		if (!wasCanceled[0] && getWrappedProgressMonitor().isCanceled()) {
			wasCanceled[0] = true;
			return cancellable[0];
		}
		return false;
	}
}
