/*
 * Wraps a remote install-operation debug variable, caching its name, type name and modifiability
 * at construction. Its parent is an IMStackFrame, another IMVariable or something else, and that
 * chain yields a '|'-separated qualified name used for equality, hashing and change tracking
 * through the target. getValue asks the remote variable each time and wraps the result in a new
 * IMValue.
 */
package com.ibm.cic.dev.core.internal.debug;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugValue;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;
import static com.ibm.cic.common.core.utils.Statuses.ERROR;

import java.io.IOException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class IMVariable extends IMDebugElement implements IVariable {
	
	private IInstallOperationDebugVariable variable;
	private IMDebugElement parent;
	private String qualifiedName = null;
	private String name;
	private String typeName;
	private boolean supportsModification;
	
	public IMVariable(IMDebugTarget target, IInstallOperationDebugVariable variable, IMDebugElement parent) throws IOException {
		super(target);
		this.variable = variable;
		this.parent = parent;
		this.name = variable.getName();
		this.typeName = variable.getTypeName();
		this.supportsModification = variable.supportsValueModification();
	}
	
	protected IMDebugElement getParent() {
		return parent;
	}

	/**
	 * Built lazily and cached: a variable "b" under variable "a" in a frame with id "f" gives
	 * "f|a|b", while a parent that is neither a variable nor a frame yields just the name.
	 */
	protected String getQualifiedName() {
		if (qualifiedName == null) {
			String prefix;
			if (parent instanceof IMVariable) {
				IMVariable parentVariable = (IMVariable) parent;
				prefix = parentVariable.getQualifiedName();
			} else if (parent instanceof IMStackFrame) {
				IMStackFrame parentFrame = (IMStackFrame) parent;
				prefix = parentFrame.getId();
			} else {
				prefix = null;
			}
			qualifiedName = prefix == null ? getName() : new StringBuilder(prefix).append('|').append(getName()).toString();
		}
		return qualifiedName;
	}
	
	public String getName() {
		return name;
	}

	public String getReferenceTypeName() {
		return typeName;
	}

	public synchronized IValue getValue() throws DebugException {
		try {
			IInstallOperationDebugValue val = variable.getValue();
			// A new IMValue is made per call, chained to the parent variable's freshly fetched
			// value.
			return new IMValue(target, this, val, getParentValue());
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	/**
	 * Fetches the parent's value remotely on each call; a stack-frame or other parent gives null.
	 */
	private IMValue getParentValue() throws DebugException {
		if (parent instanceof IMVariable) {
			IMVariable parentVariable = (IMVariable) parent;
			return (IMValue) parentVariable.getValue();
		}
		return null;
	}
	
	public synchronized boolean hasValueChanged() throws DebugException {
		return target.hasValueChanged(this);
	}

	public synchronized void setValue(String expression) throws DebugException {
		try {
			variable.setValue(expression);
			// The content-change event is fired only after the remote write succeeds.
			fireChangeContentEvent();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	/**
	 * Only string expressions can be assigned; this overload always throws and verifyValue(IValue)
	 * always returns false.
	 */
	public void setValue(IValue value) throws DebugException {
		throw new DebugException(ERROR.get("not supported")); //$NON-NLS-1$
	}

	public synchronized boolean supportsValueModification() {
		return supportsModification;
	}

	public synchronized boolean verifyValue(String expression) throws DebugException {
		try {
			return variable.verifyValue(expression);
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public boolean verifyValue(IValue val) {
		return false;
	}
	
	/**
	 * Identity is the qualified name, so the separate wrapper instances that each getValue or
	 * getVariables call creates compare and hash equal for the same path.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof IMVariable) {
			IMVariable that = (IMVariable) obj;
			return getQualifiedName().equals(that.getQualifiedName());
		}
		return false;
	}
	
	public int hashCode() {
		return getQualifiedName().hashCode();
	}
}
