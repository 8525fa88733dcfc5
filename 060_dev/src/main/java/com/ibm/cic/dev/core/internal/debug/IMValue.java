/*
 * Wraps a remote install-operation debug value for the Eclipse variables view, tied to the
 * IMVariable that produced it and, for nested values, to the value of the parent variable. Each
 * read except the type name goes to the remote value, and IOException becomes DebugException.
 */
package com.ibm.cic.dev.core.internal.debug;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugValue;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;
import static com.ibm.cic.common.core.utils.Statuses.ERROR;

import java.io.IOException;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class IMValue extends IMDebugElement implements IValue {
	
	private IMVariable variable;
	private IInstallOperationDebugValue value;
	private IMValue parentValue;
	private String typeName;
	
	public IMValue(IMDebugTarget target, IMVariable variable, IInstallOperationDebugValue value, IMValue parentValue) throws IOException {
		super(target);
		this.variable = variable;
		this.value = value;
		this.parentValue = parentValue;
		// Read once here, so getReferenceTypeName needs no remote call; an IOException fails
		// construction.
		typeName = value.getTypeName();
	}
	
	protected IMVariable getVariable() {
		return variable;
	}
	
	public synchronized String getReferenceTypeName() {
		return typeName;
	}

	public synchronized String getValueString() throws DebugException {
		try {
			String valueString = value.getValueString();
			// Each fetched string is recorded on the target against the owning variable; the
			// thread's prepareForResume later has the target save these.
			target.rememberVariableValue(variable, valueString);
			return valueString;
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public synchronized IVariable[] getVariables() throws DebugException {
		try {
			IInstallOperationDebugVariable[] vars = value.getVariables();
			IVariable[] variables = new IMVariable[vars.length];
			IMDebugTarget t = (IMDebugTarget) getDebugTarget();
			for (int i=0; i<vars.length; i++) {
				IInstallOperationDebugVariable var = vars[i];
				// Children are parented to this value's variable, not to the value itself, so
				// their qualified names extend that variable's path.
				variables[i] = new IMVariable(t, var, variable);
			}
			return variables;
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public synchronized boolean hasVariables() throws DebugException {
		try {
			return value.hasVariables();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public boolean isAllocated() {
		return true;
	}
	
	public IMValue getParentValue() {
		return parentValue;
	}
	
	/**
	 * Each call builds new child variables and new values through IMVariable.getValue, so results
	 * are not shared between calls.
	 */
	public synchronized IMValue[] getValues() throws DebugException {
		IVariable[] vars = getVariables();
		IMValue[] values = new IMValue[vars.length];
		for (int i=0; i<vars.length; i++) {
			values[i] = (IMValue) vars[i].getValue();
		}
		return values;
	}
}
