/*
 * Remote debug variable that pairs a name with a typed InstallOperationDebugValue and answers the
 * client's questions about it. Reads, type name, modification support, verification and assignment
 * are all delegated to the value, and most of these calls are wrapped in trace records. The static
 * factory methods each build one value subclass (array, properties, string, int, boolean, when,
 * force status, resume action, operation, unit, pair, context, engine operation, package, package
 * group, feature, job or install info) under a given parent value and wrap it in a new variable.
 * The frame containers call them from their createVar_ methods.
 */
package com.ibm.cic.agent.internal.core.debug;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugValue;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;

public class InstallOperationDebugVariable extends UnicastRemoteObject implements IInstallOperationDebugVariable {

	private static final long serialVersionUID = 1L;
	private static final CicCommonCorePluginTrace trace = AgentActivator.getDefault().getTrace();
	/**
	 * Shared zero-length array for callers that have no variables to return, so they need not
	 * allocate a new one.
	 */
	public static final IInstallOperationDebugVariable[] EMPTY_VARIABLES = new IInstallOperationDebugVariable[0];

	private final String name;
	/**
	 * Owned by this variable; the constructor links the value back to it.
	 */
	private final InstallOperationDebugValue value;

	public InstallOperationDebugVariable(String name, InstallOperationDebugValue value) throws IOException {
		this.name = name;
		this.value = value;
		// Back-link from the value to its variable. If one value were passed to a second variable,
		// the later variable would overwrite this link. A null value fails here with a
		// NullPointerException.
		value.variable = this;
	}

	@Override
	public String toString() {
		// String.valueOf prints a null name as "null". The result is the name, then ": ", then the
		// value's own toString text.
		return new StringBuilder(String.valueOf(name)).append(": ").append(value.toString()).toString(); //$NON-NLS-1$
	}

	@Override
	public String getName() {
		trace.entering();
		trace.exiting(name);
		return name;
	}

	@Override
	public String getTypeName() {
		// The type name comes straight from the value, and unlike the other getters this call is
		// not traced.
		return value.getTypeName();
	}

	@Override
	public IInstallOperationDebugValue getValue() {
		trace.entering();
		trace.exiting(value);
		return value;
	}

	@Override
	public boolean supportsValueModification() {
		trace.entering();
		// The variable enforces nothing itself: whether edits are allowed, valid or applied is
		// decided entirely by the value.
		boolean supportsModification = value.supportsModification();
		trace.exiting(supportsModification);
		return supportsModification;
	}

	@Override
	public boolean verifyValue(String expression) {
		trace.entering(expression);
		// The expression goes into the entry trace, so expressions that fail verification can
		// still be seen there.
		boolean result = value.verifyValue(expression);
		trace.exiting(result);
		return result;
	}

	@Override
	public void setValue(String expression) {
		trace.entering(expression);
		// Applied directly without first calling verifyValue, so any checking of the expression
		// happens inside the value's setValue.
		value.setValue(expression);
		trace.exiting();
	}

	// Typed variable creation

	protected static InstallOperationDebugVariable createArrayVariable(String name,
			InstallOperationDebugValue parentValue, InstallOperationDebugValue.TypeInfo elementTypeInfo) throws IOException {
		// The element TypeInfo is handed to the array value; the session and group frames pass
		// Job.TYPE_INFO, and the group frame's engine operations pass EngineOperation.TYPE_INFO.
		InstallOperationDebugValue.ArrayValue val = new InstallOperationDebugValue.ArrayValue(parentValue, elementTypeInfo);
		// Every factory follows these two steps: build the value under parentValue, then wrap it,
		// which also sets the value's back-link to the new variable.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createPropertiesVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.PropertiesValue val = new InstallOperationDebugValue.PropertiesValue(parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createStringVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.StringValue val = new InstallOperationDebugValue.StringValue(parentValue);
		// Used by the frames for the agent version, the engine phase and the status text.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createIntVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.IntValue val = new InstallOperationDebugValue.IntValue(parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createBooleanVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.BooleanValue val = new InstallOperationDebugValue.BooleanValue(parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createWhenVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.WhenValue val = new InstallOperationDebugValue.WhenValue(parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createForceStatusVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.ForceStatusValue val = new InstallOperationDebugValue.ForceStatusValue(parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createOperationVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Operation val = new InstallOperationDebugValue.Operation(
				parentValue);
		// Used by the operation frame for its installOperation variable.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createResumeActionVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		InstallOperationDebugValue.ResumeActionValue val = new InstallOperationDebugValue.ResumeActionValue(parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createUnitVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Unit val = new InstallOperationDebugValue.Unit(
				parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createPairVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Pair val = new InstallOperationDebugValue.Pair(
				parentValue);
		// Used by the operation frame for its unitPair variable.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createContextVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Context val = new InstallOperationDebugValue.Context(
				parentValue);
		// Used by the operation frame for its installContext variable.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createEngineOperationVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.EngineOperation val = new InstallOperationDebugValue.EngineOperation(
				parentValue);
		// Used by the engine frame for the current engine operation.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createPackageVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Package val = new InstallOperationDebugValue.Package(
				parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createPackageGroupVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.PackageGroup val = new InstallOperationDebugValue.PackageGroup(
				parentValue);
		// Used by the group frame for the profile of its first group job.
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createFeatureVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Feature val = new InstallOperationDebugValue.Feature(
				parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createJobVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.Job val = new InstallOperationDebugValue.Job(
				parentValue);
		return new InstallOperationDebugVariable(name, val);
	}

	protected static InstallOperationDebugVariable createInstallInfoVariable(String name,
			InstallOperationDebugValue parentValue) throws IOException {
		com.ibm.cic.agent.internal.core.debug.InstallOperationDebugValue.InstallInfo val = new InstallOperationDebugValue.InstallInfo(
				parentValue);
		// Used by the main frame for the install registry singleton.
		return new InstallOperationDebugVariable(name, val);
	}

}
