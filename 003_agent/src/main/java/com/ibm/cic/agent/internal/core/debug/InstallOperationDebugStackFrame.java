/*
 * Models the debugger's call stack for an install run as remote stack frames, each wrapping a
 * container whose variables read live state from the shared InstallOperationDebug.INSTANCE
 * singleton. There is one container class per frame level: main (agent version and install
 * registry), session jobs, package-group jobs and engine operations, the current engine operation
 * and phase, and the current install operation with its context and unit pair. Each exposed
 * variable comes as a pair of methods: a createVar_ method builds a typed variable with the
 * container as its parent value, and a get_ method returns the current value when asked, not a
 * value captured when the frame was made. Frames and containers extend UnicastRemoteObject, so
 * constructing one exports it over RMI.
 */
package com.ibm.cic.agent.internal.core.debug;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallOrderManager;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugStackFrame;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;
import com.ibm.cic.common.core.model.InstallableUnitPair;

import java.io.IOException;
import java.rmi.server.UnicastRemoteObject;

public class InstallOperationDebugStackFrame extends UnicastRemoteObject implements IInstallOperationDebugStackFrame {

	/**
	 * Common base for the frame-level containers: it passes null to the value constructor, while
	 * the typed values built by the createVar_ methods receive the container itself as their
	 * parent value.
	 */
	static abstract class FrameVariablesContainer extends InstallOperationDebugValue {

		public FrameVariablesContainer() throws IOException {
			super(null);
		}
	}

	static class MainFrameVariablesContainer extends FrameVariablesContainer {

		/**
		 * Built once from the class and shared by every instance of this container.
		 */
		private final static TypeInfo TYPE_INFO = new TypeInfo(MainFrameVariablesContainer.class);

		public MainFrameVariablesContainer() throws IOException {
		}

		@Override
		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public InstallOperationDebugVariable createVar_installationManagerVersion(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_installationManagerVersion() {
			// Read from the Agent singleton on every call, so it shows the running agent's
			// internal version, converted with toString.
			return Agent.getInstance().getInternalVersion().toString();
		}

		public InstallOperationDebugVariable createVar_installInfo(String name) throws IOException {
			return InstallOperationDebugVariable.createInstallInfoVariable(name, this);
		}

		public InstallRegistry get_installInfo() {
			return InstallRegistry.getInstance();
		}

	}

	static class SessionFrameVariablesContainer extends FrameVariablesContainer {

		private final static TypeInfo TYPE_INFO = new TypeInfo(SessionFrameVariablesContainer.class);

		public SessionFrameVariablesContainer() throws IOException {
		}

		@Override
		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public InstallOperationDebugVariable createVar_jobs(String name) throws IOException {
			// Elements of the jobs array are described with Job.TYPE_INFO; the group frame uses
			// the same element type for its jobs.
			return InstallOperationDebugVariable.createArrayVariable(name, this, Job.TYPE_INFO);
		}

		public AgentJob[] get_jobs() {
			return InstallOperationDebug.INSTANCE.getJobs();
		}

	}

	static class GroupFrameVariablesContainer extends FrameVariablesContainer {

		private final static TypeInfo TYPE_INFO = new TypeInfo(GroupFrameVariablesContainer.class);

		public GroupFrameVariablesContainer() throws IOException {
		}

		@Override
		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public InstallOperationDebugVariable createVar_packageGroup(String name) throws IOException {
			return InstallOperationDebugVariable.createPackageGroupVariable(name, this);
		}

		public Profile get_packageGroup() {
			// The package group is the profile of the first group job, so an empty group-job array
			// gives null rather than an index error.
			AgentJob[] groupJobs = InstallOperationDebug.INSTANCE.getGroupJobs();
			return groupJobs.length == 0 ? null : groupJobs[0].getProfile();
		}

		public InstallOperationDebugVariable createVar_jobs(String name) throws IOException {
			return InstallOperationDebugVariable.createArrayVariable(name, this, Job.TYPE_INFO);
		}

		public AgentJob[] get_jobs() {
			// Reads the same getGroupJobs array whose first element get_packageGroup uses.
			return InstallOperationDebug.INSTANCE.getGroupJobs();
		}

		public InstallOperationDebugVariable createVar_engineOperations(String name) throws IOException {
			return InstallOperationDebugVariable.createArrayVariable(name, this, EngineOperation.TYPE_INFO);
		}

		public InstallOrderManager.EngineOperation[] get_engineOperations() {
			return InstallOperationDebug.INSTANCE.getEngineOperations();
		}

	}

	static class EngineFrameVariablesContainer extends FrameVariablesContainer {

		private final static TypeInfo TYPE_INFO = new TypeInfo(EngineFrameVariablesContainer.class);

		public EngineFrameVariablesContainer() throws IOException {
		}

		@Override
		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public InstallOperationDebugVariable createVar_engineOperation(String name) throws IOException {
			return InstallOperationDebugVariable.createEngineOperationVariable(name, this);
		}

		public InstallOrderManager.EngineOperation get_engineOperation() {
			return InstallOperationDebug.INSTANCE.getEngineOperation();
		}

		public InstallOperationDebugVariable createVar_enginePhase(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_enginePhase() {
			return InstallOperationDebug.INSTANCE.getEnginePhase();
		}

		public InstallOperationDebugVariable createVar_status(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_status() {
			return InstallOperationDebug.INSTANCE.getStatusText();
		}

		/**
		 * Status appears here only while there is no install operation; once one exists, the
		 * thread adds the operation frame, which shows the status instead, so the text is not
		 * listed in both frames.
		 */
		public boolean visible_status() {
			if (InstallOperationDebug.INSTANCE.getStatusText() != null
					&& InstallOperationDebug.INSTANCE.getInstallOperation() == null) {
				return true;
			}
			return false;
		}

	}

	static class OperationFrameVariablesContainer extends FrameVariablesContainer {

		private final static TypeInfo TYPE_INFO = new TypeInfo(OperationFrameVariablesContainer.class);

		public OperationFrameVariablesContainer() throws IOException {
		}

		@Override
		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		public InstallOperationDebugVariable createVar_installContext(String name) throws IOException {
			return InstallOperationDebugVariable.createContextVariable(name, this);
		}

		public InstallContext get_installContext() {
			// Null when no install operation is current, rather than dereferencing a missing one.
			AbstractInstallOperation op = InstallOperationDebug.INSTANCE.getInstallOperation();
			return (op == null ? null : op.getInstallContext());
		}

		public InstallOperationDebugVariable createVar_unitPair(String name) throws IOException {
			return InstallOperationDebugVariable.createPairVariable(name, this);
		}

		public InstallableUnitPair get_unitPair() {
			return InstallOperationDebug.INSTANCE.getPair();
		}

		public InstallOperationDebugVariable createVar_installOperation(String name) throws IOException {
			return InstallOperationDebugVariable.createOperationVariable(name, this);
		}

		public AbstractInstallOperation get_installOperation() {
			return InstallOperationDebug.INSTANCE.getInstallOperation();
		}

		public InstallOperationDebugVariable createVar_status(String name) throws IOException {
			return InstallOperationDebugVariable.createStringVariable(name, this);
		}

		public String get_status() {
			return InstallOperationDebug.INSTANCE.getStatusText();
		}

		public boolean visible_status() {
			// Unlike the engine frame, this shows status whenever the text is non-null, whatever
			// the operation.
			if (InstallOperationDebug.INSTANCE.getStatusText() != null) {
				return true;
			}
			return false;
		}
	}

	private static final long serialVersionUID = 1L;
	/**
	 * Source of every variable this frame reports; getVariables delegates to it entirely.
	 */
	private final FrameVariablesContainer variablesContainer;
	/**
	 * Fixed identifier such as "performOperation"; the name starts equal to it and may later be
	 * replaced by setName.
	 */
	private final String id;
	private String name;

	public InstallOperationDebugStackFrame(FrameVariablesContainer variablesContainer, String id) throws IOException {
		this.variablesContainer = variablesContainer;
		this.id = id;

		// initially same as id
		this.name = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Changes only the displayed name; getId keeps returning the original id.
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public IInstallOperationDebugVariable[] getVariables() {
		// The frame adds no variables of its own; the list comes wholly from the container.
		return variablesContainer.getVariables();
	}

	@Override
	public String toString() {
		// Shows only the name, e.g. {name=main}, not the id or the variables.
		StringBuilder sb = new StringBuilder();
		sb.append('{');
		sb.append("name=").append(name);
		sb.append('}');
		return sb.toString();
	}

}
