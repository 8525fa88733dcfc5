package com.ibm.cic.dev.core.internal.debug;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.model.DebugElement;

/**
 * An element of the install debug model, belonging to its debug target.
 */
public abstract class IMDebugElement extends DebugElement {

	public static final String MODEL_ID = "com.ibm.cic.dev.internal.debug.IMDebugModel"; //$NON-NLS-1$

	protected IMDebugTarget target;

	public IMDebugElement(IMDebugTarget target) {
		super(target);
		this.target = target;
	}

	public String getModelIdentifier() {
		return MODEL_ID;
	}

	protected void fireChangeContentEvent() {
		fireChangeEvent(DebugEvent.CONTENT);
	}
}
