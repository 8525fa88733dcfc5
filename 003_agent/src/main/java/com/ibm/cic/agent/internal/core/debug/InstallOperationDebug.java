/*
 * Lets an out-of-process debugger pause and step the agent's install operations over Java RMI.
 * start() reads the port system property, creates a local RMI registry, binds a debug target, and
 * blocks until the client calls setDebugEvents; it then registers INSTANCE as the
 * install-operation listener. The director thread reports each engine operation, phase and pair
 * through the setters, and perform() runs for every install operation. perform() checks line and
 * start breakpoints and the current Stepping strategy. On a match it sends a suspend event and
 * waits on this object's monitor until a resume method clears the suspended flag. A ResumeAction
 * chosen by the client while suspended can force the next operation to fail or cancel, either
 * before it runs or after.
 */
package com.ibm.cic.agent.internal.core.debug;

import com.ibm.cic.agent.core.AbstractInstallOperation;
import com.ibm.cic.agent.core.AbstractVariableSubstitution;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IAgentEventManager;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallOperationEventManager;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallOrderManager;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugEvents;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugTarget;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;
import com.ibm.cic.common.core.internal.utils.CicCommonCorePluginTrace;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IInstallableUnitContainer;
import com.ibm.cic.common.core.model.IInstallationContext;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.Phases;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.IdentityUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.LogUtil;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * See {@link InstallOperationDebugTarget}
 */
public class InstallOperationDebug implements InstallOperationEventManager.IInstallOperationListener, IAgentEventManager.AgentSessionListener {

	/**
	 * Which forced result an enabled ResumeAction injects: ERROR selects ERROR_ACTION and CANCEL
	 * selects CANCEL_ACTION in perform.
	 */
	public static enum ForceStatus {
		ERROR, CANCEL
	}

	/**
	 * BEFORE makes perform run the forced action itself; AFTER makes perform return it, so the
	 * event manager applies it after the operation.
	 */
	public static enum When {
		BEFORE, AFTER
	}

	private static final CicCommonCorePluginTrace trace = AgentActivator.getDefault().getTrace();

	/**
	 * Shared zero-length array used for sessionJobs and groupJobs when no session or no profile
	 * applies.
	 */
	private static final AgentJob[] EMPTY_JOBS = new AgentJob[] { };

	/**
	 * Line breakpoint ids have the form "line:<source file>:<line>", for example
	 * "line:setup.xml:12"; a null file name becomes the text "null" through string concatenation.
	 */
	private static final String LINE_BREAKPOINT_ID = "line"; //$NON-NLS-1$

	/**
	 * The start breakpoint id is the bare constant, with no file or line part.
	 */
	private static final String START_BREAKPOINT_ID = "start"; //$NON-NLS-1$
	
	private static final String SEPARATOR = ":"; //$NON-NLS-1$

	/*
	 * Older system properties for the registry port, indexed by RMI API
	 * version; the length of this array is the current RMI API version.
	 */
	private static final String[] OLD_RMI_REGISTRY_PORT_VMARGS = {
		"INSTALL_OPERATION_DEBUG_RMI_REGISTRY_PORT", //$NON-NLS-1$  // V0
		"install.operation.debug.rmi.registry.port", //$NON-NLS-1$  // V1
	};

	/**
	 * Currently 2, because the array has two entries; getRmiApiVersion returns the index of
	 * whichever old property is set, so any old property produces a mismatch in start().
	 */
	private static final int RMI_API_VERSION = OLD_RMI_REGISTRY_PORT_VMARGS.length;

	/**
	 * Default action: it first acknowledges a pending client-requested suspend, then blocks the
	 * director thread when the given status is an error or cancel. It returns OK so it never
	 * changes the operation's result by itself.
	 */
	private static class Action implements InstallOperationEventManager.IAction {
		@Override
		public IStatus perform(AbstractInstallOperation op, IStatus status, IProgressMonitor monitor) {
			// A client suspend only sets the flag and never blocks; here the flag is cleared and
			// the client is told the thread resumed.
			INSTANCE.checkIfSuspendedByClientRequest();
			if (StatusUtil.isErrorOrCancel(status)) {
				try {
					// The suspend blocks inside this call until the client resumes; a failed
					// remote call is only logged.
					INSTANCE.suspendByErrorOrCancel(op, status);
				} catch (IOException e) {
					Logger.getGlobalLogger().error(e);
				}
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Used as both the before and the after action whenever no enabled ResumeAction is pending.
	 */
	private static final Action DEFAULT_ACTION = new Action();

	/**
	 * Created disabled on each breakpoint or step-end suspend. The client may edit its public
	 * fields through getResumeAction while the thread waits, and perform consumes it exactly once
	 * afterwards.
	 */
	public static class ResumeAction {
		public boolean enabled = false;
		public When when = When.BEFORE;
		public ForceStatus forceStatus = ForceStatus.ERROR;

		@Override
		public String toString() {
			// For example, enabled with ERROR and AFTER yields "error after".
			if (!enabled)
				return "disabled"; //$NON-NLS-1$
			return forceStatus.toString().toLowerCase(Locale.ENGLISH) + ' ' + when.toString().toLowerCase(Locale.ENGLISH);
		}
	}

	/**
	 * If the operation already failed, this behaves like the default action. Otherwise it builds
	 * an ERROR status, suspends on it through super, and returns it so perform adds it to the
	 * result.
	 */
	public static final Action ERROR_ACTION = new Action() {
		@Override
		public IStatus perform(AbstractInstallOperation op, IStatus status, IProgressMonitor monitor) {
			if (StatusUtil.isErrorOrCancel(status)) {
				return super.perform(op, status, monitor);
			}
			Status forceStatus = new Status(IStatus.ERROR, Agent.PI_AGENT, 0, "Operation forced to fail by debugger", null); //$NON-NLS-1$
			// Passing the forced status makes super.perform suspend just as if the operation
			// itself had failed.
			super.perform(op, forceStatus, monitor);
			/*
			 * The forced error status is returned to the caller.
			 */
			return forceStatus;
		}
	};

	/**
	 * Like ERROR_ACTION but with a CANCEL status. The cancellation reaches the installer through
	 * the monitor rather than through the returned status.
	 */
	public static final Action CANCEL_ACTION = new Action() {
		@Override
		public IStatus perform(AbstractInstallOperation op, IStatus status, IProgressMonitor monitor) {
			if (StatusUtil.isErrorOrCancel(status)) {
				return super.perform(op, status, monitor);
			}
			Status forceStatus = new Status(IStatus.CANCEL, Agent.PI_AGENT, 0, "Operation forcibly canceled by debugger", null); //$NON-NLS-1$
			super.perform(op, forceStatus, monitor);
			// After this the monitor reports cancellation to every later check of the same
			// monitor.
			monitor.setCanceled(true);
			/*
			 * The cancel is forced through the monitor; an OK status is
			 * returned instead of the cancel status.
			 */
			return Status.OK_STATUS;
		}
	};
	
	/**
	 * Strategy that perform consults on each non-ignored operation; a step ends at the first
	 * operation for which isComplete returns true, and perform then discards the stepping object.
	 */
	private static abstract class Stepping {

		/**
		 * @return true if the stepping is now complete, false otherwise.
		 */
		public abstract boolean isComplete(AbstractInstallOperation op);

	}

	/**
	 * Ends the step at the very next non-ignored operation.
	 */
	private static class SteppingOverInstallOperation extends Stepping {

		@Override
		public boolean isComplete(AbstractInstallOperation op) {
			return true;
		}
		
	}

	private static class SteppingOverEngineOperation extends Stepping {

		/**
		 * Captured when the step is requested, while the director thread is suspended; -1 when no
		 * engine operation is set.
		 */
		private final int initialEngineOperationId = INSTANCE.getEngineOperationId();

		@Override
		public boolean isComplete(AbstractInstallOperation op) {
			// For example, a step requested in engine operation 3 ends at the first operation seen
			// after setEngineOperation switches to any other id.
			int engineOperationId = INSTANCE.getEngineOperationId();
			if (engineOperationId != initialEngineOperationId)
				return true;
			return false;
		}

	}

	/**
	 * Ends on an engine-operation change (via super) or when the engine phase name differs from
	 * the one captured at construction.
	 */
	private static class SteppingOverEnginePhase extends SteppingOverEngineOperation {

		private final String initialEnginePhase = INSTANCE.getEnginePhase();

		@Override
		public boolean isComplete(AbstractInstallOperation op) {
			if (super.isComplete(op))
				return true;
			String enginePhase = INSTANCE.getEnginePhase();
			return !enginePhase.equals(initialEnginePhase);
		}

	}

	/**
	 * Ends on an engine-operation change, or when the operation's unit differs from the suspended
	 * unit in parent id, unit id or version.
	 */
	private static class SteppingOverUnit extends SteppingOverEngineOperation {

		private String initialParentId;
		private String initialUnitId;
		private Version initialUnitVersion;

		public SteppingOverUnit() {
			// Uses the operation remembered at suspend time, which prepareForSuspend stored.
			AbstractInstallOperation op = INSTANCE.getInstallOperation();
			if (op == null) {
				// should not occur
				initialParentId = ""; //$NON-NLS-1$
				initialUnitId = ""; //$NON-NLS-1$
				initialUnitVersion = Version.emptyVersion;
			} else {
				IInstallableUnit unit = op.getUnit();
				initialParentId = unit.getParent().getIdentity().getId();
				initialUnitId = unit.getIdentity().getId();
				initialUnitVersion = unit.getVersion();
			}
		}

		@Override
		public boolean isComplete(AbstractInstallOperation op) {
			if (super.isComplete(op))
				return true;
			IInstallableUnit unit = op.getUnit();
			String parentId = unit.getParent().getIdentity().getId();
			if (!parentId.equals(initialParentId))
				return true;
			String unitId = unit.getIdentity().getId();
			if (!unitId.equals(initialUnitId))
				return true;
			Version unitVersion = unit.getVersion();
			if (!unitVersion.equals(initialUnitVersion))
				return true;
			return false;
		}

	}

	/**
	 * Runs until an operation on the unit with the given parent id, unit id and version. If the
	 * thread is already on that unit, the current phase and engine operation pair is excluded, so
	 * the step moves on to a later phase or engine operation of the same unit.
	 */
	private static class SteppingToSelectedUnit extends Stepping {

		private static final int NOT_RELEVANT = -1;

		/**
		 * Both defaults are replaced only when the constructor finds the current operation already
		 * at the selected unit.
		 */
		private int initialPhase = -1;
		private int initialEngineOperationId = NOT_RELEVANT;

		private final String selectedParentId;
		private final String selectedUnitId;
		private final Version selectedUnitVersion;

		public SteppingToSelectedUnit(String parentId, String unitId, Version unitVersion) {
			selectedParentId = parentId;
			selectedUnitId = unitId;
			selectedUnitVersion = unitVersion;
			AbstractInstallOperation op = INSTANCE.getInstallOperation();
			if (op != null) {
				// already at the selected unit: skip its current phase and engine operation
				if (isComplete(op)) {
					initialPhase = op.getPhase();
					initialEngineOperationId = INSTANCE.getEngineOperationId();
				}
			}
		}

		@Override
		public boolean isComplete(AbstractInstallOperation op) {
			int phase = op.getPhase();
			int engineOperationId = INSTANCE.getEngineOperationId();
			// Example: suspended on the selected unit in phase P of engine operation 5; further
			// operations in P of 5 are skipped, and the next match in another phase or operation
			// ends the step.
			if (phase == initialPhase && engineOperationId == initialEngineOperationId)
				return false;
			IInstallableUnit unit = op.getUnit();
			String parentId = unit.getParent().getIdentity().getId();
			if (!parentId.equals(selectedParentId))
				return false;
			String unitId = unit.getIdentity().getId();
			if (!unitId.equals(selectedUnitId))
				return false;
			Version unitVersion = unit.getVersion();
			if (!unitVersion.equals(selectedUnitVersion))
				return false;
			return true;
		}

	}

	/**
	 * Singleton used by the nested actions and stepping classes; they read it only when they run
	 * or are constructed, which happens after class initialisation.
	 */
	public static final InstallOperationDebug INSTANCE = new InstallOperationDebug();

	/**
	 * -1 means no debugger connection was requested or the connection was stopped.
	 */
	private int localRegistryPort = -1;
	private Registry localRegistry = null;
	/**
	 * Callback proxy to the debugger client; null until setDebugEvents, and most reporting methods
	 * do nothing while it is null.
	 */
	private IInstallOperationDebugEvents remoteEvents = null;

	private Stepping stepping = null;
	/**
	 * The start breakpoint is tested only on the first non-ignored operation of a director run;
	 * setEngineOperations resets this flag, and any suspend clears it.
	 */
	private boolean isFirstOperation = true;
	/**
	 * Guarded by this object's monitor; doSuspend waits while it is true and doResume clears it.
	 */
	private boolean suspended = false;
	private ResumeAction resumeAction = null; // set on suspend at a breakpoint or step end, consumed by perform

	/*
	 * These fields remember the state at suspend so that the debugger may
	 * retrieve it in the suspended state.
	 */
	private String statusText = null;
	/**
	 * Snapshot of the director run's engine operations, used for the install-order variable and
	 * for picking the group profile.
	 */
	private InstallOrderManager.EngineOperation[] engineOperations = null;
	private InstallOrderManager.EngineOperation engineOperation = null;
	private String enginePhase = null;
	private InstallableUnitPair pair = null;
	private AbstractInstallOperation installOperation = null;

	/**
	 * When true, each handled operation and each group job is printed to standard output, and
	 * error or cancel suspends to standard error.
	 */
	private boolean traceInstallOperations = false;

	/**
	 * Guarded by its own lock rather than this monitor, so breakpoints can be added or removed
	 * without the instance lock.
	 */
	private final HashSet<String> breakpoints = new HashSet<>();
	/**
	 * Global switch; while false no breakpoint matches, but stepping still suspends.
	 */
	private boolean breakpointsEnabled = false;

	/**
	 * Name of the thread that called setEngineOperations; every remote event identifies the
	 * suspended thread by it.
	 */
	private String directorThreadName = null;

	/**
	 * Jobs of the current install or uninstall session, replaced by the session listener
	 * callbacks.
	 */
	private AgentJob[] sessionJobs = EMPTY_JOBS;
	/**
	 * Subset of sessionJobs whose profile equals the enclosing profile of the first engine
	 * operation.
	 */
	private AgentJob[] groupJobs = EMPTY_JOBS;

	/**
	 * Acknowledges a client-requested suspend: if the flag is set, it is cleared and the client is
	 * told the thread resumed.
	 */
	private synchronized void checkIfSuspendedByClientRequest() {
		if (isSuspended()) {
			suspended = false;
			try {
				remoteEvents.resumedByClient(directorThreadName);
			} catch (IOException e) {
				Logger.getGlobalLogger().error(e);
			}
		}
	}

	/**
	 * Called before each install operation. It may block while suspended, and it returns the
	 * action the event manager runs after the operation. Line breakpoints win over step
	 * completion, and both win over the start breakpoint.
	 */
	@Override
	public synchronized InstallOperationEventManager.IAction perform(AbstractInstallOperation op, CicMultiStatus result, IProgressMonitor monitor) {
		if (trace.traceEntering) {
			trace.entering(toString(op));
		}

		// Ignored operations do not advance stepping and do not consume the first-operation check,
		// and clearing installOperation makes substituteVariables return null for them.
		if (shouldIgnore(op)) {
			// ignore units without a parent, operations on offering/fix headers (not real files)
			// and operations on an installation context
			installOperation = null;
		} else {
			installOperation = op;
			try {

				String breakpointId = getLineBreakpointId(op);
				if (matchingBreakpoint(breakpointId)) {
					// breakpoint reached: suspend
					stepping = null;
					suspendByBreakpoint(op, breakpointId);
				} else if (stepping != null && stepping.isComplete(op)) {
					// stepping complete: suspend
					stepping = null;
					suspendByStepEnd(op);
				} else if (isFirstOperation) {
					isFirstOperation = false;
					breakpointId = getStartBreakpointId();
					if (matchingBreakpoint(breakpointId)) {
						// start breakpoint reached: suspend
						suspendByBreakpoint(op, breakpointId);
					}
				}
				
				if (traceInstallOperations) {
					System.out.println(toString(op));
				}
			} catch (Exception e) {
				result.add(Statuses.ERROR.get(e, e.getMessage()));
			}
		}

		// Consumed here so that a choice made by the client during the suspend above applies only
		// to this one operation.
		ResumeAction resAction = resumeAction;
		resumeAction = null;

		Action beforeAction = DEFAULT_ACTION;
		Action afterAction = DEFAULT_ACTION;
		if (resAction != null && resAction.enabled) {
			// Example: the client enabled CANCEL with AFTER, so beforeAction stays DEFAULT_ACTION
			// and CANCEL_ACTION is returned as the after action.
			Action action = ForceStatus.ERROR.equals(resAction.forceStatus) ? ERROR_ACTION : CANCEL_ACTION;
			if (When.BEFORE.equals(resAction.when)) {
				beforeAction = action;
			} else {
				afterAction = action;
			}
		}

		statusText = null;	// not used for pre-op suspend

		// Runs with an OK status. The default only acknowledges a client suspend, while
		// ERROR_ACTION or CANCEL_ACTION fabricate a status and suspend on it.
		result.add(beforeAction.perform(op, Status.OK_STATUS, monitor));
		
		trace.exiting();
		
		return afterAction;
	}

	/**
	 * True for units without a parent, for operations on an offering or fix header, and for
	 * operations on an installation context.
	 */
	private boolean shouldIgnore(AbstractInstallOperation op) {
		IInstallableUnit unit = op.getUnit();
		IInstallableUnitContainer parent = unit.getParent();
		if (parent == null) {
			// install unit without a parent
			return true;
		}

		if (parent instanceof IOfferingOrFix) {
			// operation on offering/fix header (not a real file)
			return true;
		}
		if (parent instanceof IInstallationContext) {
			// operation on an installation context, not a real unit
			return true;
		}
		return false;
	}

	/**
	 * Both the enabled switch and the id must match; the check takes the breakpoints lock while
	 * perform holds the instance monitor.
	 */
	private boolean matchingBreakpoint(String breakpointId) {
		synchronized (breakpoints) {
			return breakpointsEnabled && breakpoints.contains(breakpointId);
		}
	}

	/**
	 * Called by the client through the bound debug target. waitForSetEvents releases the monitor
	 * inside wait, so this method can enter it and wake start().
	 */
	public synchronized void setDebugEvents(IInstallOperationDebugEvents debugEvents) {
		this.remoteEvents = debugEvents; // wakes up waitForSetEvents
		this.notifyAll();
	}

	/**
	 * Prints a message only when the value actually changes.
	 */
	public synchronized void setTraceInstallOperations(boolean value) {
		if (value != traceInstallOperations) {
			traceInstallOperations = value;
			if (traceInstallOperations) {
				System.out.println("Tracing install operations.");
			} else {
				System.out.println("No longer tracing install operations.");
			}
		}
	}

	/**
	 * The returned id is the handle the client later passes to removeBreakpoint; adding an
	 * existing id has no effect.
	 */
	public String setLineBreakpoint(String sourceFileName, int lineNumber) {
		String breakpointId = getLineBreakpointId(sourceFileName, lineNumber);
		synchronized (breakpoints) {
			breakpoints.add(breakpointId);
		}
		return breakpointId;
	}

	public String setStartBreakpoint() {
		String breakpointId = getStartBreakpointId();
		synchronized (breakpoints) {
			breakpoints.add(breakpointId);
		}
		return breakpointId;
	}

	/**
	 * Removing an unknown id has no effect.
	 */
	public void removeBreakpoint(String breakpointId) {
		synchronized (breakpoints) {
			breakpoints.remove(breakpointId);
		}
	}

	public synchronized void setBreakpointsEnabled(boolean enabled) {
		breakpointsEnabled = enabled;
	}

	/**
	 * Each step method installs a Stepping before resuming. Its constructor captures the current
	 * suspend state from INSTANCE, which is safe because this thread already holds the reentrant
	 * monitor.
	 */
	public synchronized void step() throws IOException {
		stepping = new SteppingOverInstallOperation();
		resumeByStepOver();
	}

	public synchronized void stepOverUnit() throws IOException {
		stepping = new SteppingOverUnit();
		resumeByStepOver();
	}

	public synchronized void stepOverEnginePhase() throws IOException {
		stepping = new SteppingOverEnginePhase();
		resumeByStepOver();
	}

	public synchronized void stepOverEngineOperation() throws IOException {
		stepping = new SteppingOverEngineOperation();
		resumeByStepOver();
	}

	/**
	 * If the version string is not a valid OSGi version, the Version constructor throws before
	 * stepping is replaced.
	 */
	public synchronized void stepToSelectedUnit(String parentId, String unitId, String unitVersion) throws IOException {
		stepping = new SteppingToSelectedUnit(parentId, unitId, new Version(unitVersion));
		resumeByStepOver();
	}

	/**
	 * Reports a CLIENT_REQUEST suspend for the last remembered operation, which may be null,
	 * without blocking any thread; resumeAction becomes null, so canResumeWithError is false
	 * afterwards.
	 */
	public synchronized void suspend() throws IOException {
		if (isSuspended())
			return;
		suspendByClientRequest(installOperation);
	}

	public synchronized void resumeByClient() throws IOException {
		remoteEvents.resumedByClient(directorThreadName);
		doResume();
	}

	/**
	 * The forced error takes effect only when a ResumeAction exists, that is after a breakpoint or
	 * step-end suspend; it then fails the operation before it runs.
	 */
	public synchronized void resumeByClientWithError() throws IOException {
		if (resumeAction != null) {
			resumeAction.enabled = true;
			resumeAction.forceStatus = ForceStatus.ERROR;
			resumeAction.when = When.BEFORE;
		}
		remoteEvents.resumedByClient(directorThreadName);
		doResume();
	}

	public synchronized boolean canResumeWithError() {
		if (resumeAction != null) {
			return true;
		}
		return false;
	}

	/**
	 * Callers set stepping first, so perform checks the new strategy from the next operation on.
	 */
	public synchronized void resumeByStepOver() throws IOException {
		remoteEvents.resumedByStepOver(directorThreadName);
		doResume();
	}

	/**
	 * notifyAll wakes the director thread waiting in doSuspend, which then rechecks the flag and
	 * returns.
	 */
	private synchronized void doResume() {
		suspended = false;
		this.notifyAll();
	}

	public synchronized void terminate() {
		stop();
	}

	/**
	 * Checks the API version before touching any state. It returns early when no port is
	 * configured, and otherwise blocks until a client registers its events.
	 */
	public IStatus start() {
		
		trace.entering();

		int rmiApiVersion = getRmiApiVersion();
		// Example: only the property at index 1 of the old list is set, so the version is 1, which
		// differs from 2, and an error status is returned.
		if (rmiApiVersion != RMI_API_VERSION) {
			trace.exiting("Invalid install operations API version");
			return Statuses.ERROR.get(
					"Invalid install operations debugger API version (expected: {0}, actual: {1}).  Try using the latest PDev and IM versions.",
					RMI_API_VERSION, rmiApiVersion);
		}
		
		synchronized (this) {
		
			// dispose old state:
		
			localRegistry = null;
			remoteEvents = null;
			stepping = null;
			isFirstOperation = true;
			suspended = false;
			resumeAction = null;
			statusText = null;
			engineOperations = null;
			engineOperation = null;
			enginePhase = null;
			pair = null;
			installOperation = null;
			breakpoints.clear();
			directorThreadName = null;
			// -1 unless the port property is set and parses as an integer.
			localRegistryPort = getRegistryPort();

			// check for connection required:
			if (localRegistryPort == -1) {
				trace.exiting("no connection required");
				return Status.OK_STATUS;
			}
		
		}

		// connection required:
		
		try {
			InstallOperationDebugTarget debugTarget = new InstallOperationDebugTarget();

			IInstallOperationDebugEvents events;
			synchronized (this) {
				// The registry is created inside this JVM at the configured port, and the target
				// is bound under the interface's class name.
				localRegistry = LocateRegistry.createRegistry(localRegistryPort);
				String bindName = IInstallOperationDebugTarget.class.getName();
				localRegistry.bind(bindName, debugTarget);
				// Now wait for the client to "set events" before returning to the agent:
				events = waitForSetEvents();
			}
			// The started event is sent after leaving the monitor.
			events.started(debugTarget);
			trace.println("connection successful"); //$NON-NLS-1$

			// Listen for install operations:
			InstallOperationEventManager.INSTANCE.addListener(this);
		} catch (Exception e) {
			// On failure the operation listener is never added, so no operation is debugged, yet
			// start still returns OK and registers the session listeners.
			Logger.getGlobalLogger().error(e);
		}
		
		IAgentEventManager eventManager = Agent.getInstance().getEventManager();
		eventManager.addInstallSessionListener(this);
		eventManager.addUninstallSessionListener(this);
		
		trace.exiting();
		
		return Status.OK_STATUS;
	}

	/**
	 * Unregisters all listeners and resets state. A thread that is still suspended is resumed
	 * first so it does not stay blocked, and the client is then told the session terminated.
	 */
	public synchronized void stop() {
		
		trace.entering();
		
		IAgentEventManager eventManager = Agent.getInstance().getEventManager();
		eventManager.removeInstallSessionListener(this);
		eventManager.removeUninstallSessionListener(this);
		
		InstallOperationEventManager.INSTANCE.removeListener(this);

		directorThreadName = null;
		breakpoints.clear();
		stepping = null;
		isFirstOperation = true;
		engineOperations = null;
		engineOperation = null;
		enginePhase = null;
		pair = null;
		installOperation = null;
		if (remoteEvents != null) {
			try {
				if (isSuspended()) {
					resumeByClient();
				}
				remoteEvents.terminated();
			} catch (Exception e) {
				/*
				 * The debugger is effectively broken; just log the problem.
				 */
				Logger.getGlobalLogger().error(e);
			}
			remoteEvents = null;
		}
		localRegistry = null;
		localRegistryPort = -1;
		suspended = false;
		resumeAction = null;
		statusText = null;

		trace.exiting();
	}

	public synchronized AgentJob[] getJobs() {
		return sessionJobs;
	}

	public synchronized AgentJob[] getGroupJobs() {
		return groupJobs;
	}
	
	/**
	 * With no engine operations, or no enclosing profile, the group is empty.
	 */
	private synchronized void setGroupJobs() {
		// For example, with three session jobs of which two use profile X, and engine operation 0
		// running in X, groupJobs holds those two.
		Profile profile = engineOperations != null && engineOperations.length != 0 ? engineOperations[0].getContext().getEnclosingProfile() : null;
		if (profile == null) {
			groupJobs = EMPTY_JOBS;
		} else {
			AgentJob[] jobs = getJobs();
			ArrayList<AgentJob> grpJobs = new ArrayList<>(jobs.length);
			for (AgentJob job : jobs) {
				if (profile.equals(job.getProfile())) {
					grpJobs.add(job);
				}
			}
			groupJobs = grpJobs.toArray(new AgentJob[grpJobs.size()]);
			if (traceInstallOperations) {
				for (AgentJob job : groupJobs) {
					System.out.println(job.toString());
				}
			}
		}
	}

	/**
	 * Called with a list when a director run starts and with null when it ends, which reports the
	 * thread as terminated. It does nothing unless a client is connected.
	 */
	public synchronized void setEngineOperations(List<InstallOrderManager.EngineOperation> engineOperations) {
		trace.entering(engineOperations);

		if (remoteEvents != null) {
			try {
				// The calling thread becomes the thread reported in all later events.
				directorThreadName = Thread.currentThread().getName();
				if (engineOperations == null) {
					this.engineOperations = null;
				} else {
					this.engineOperations = engineOperations.toArray(new InstallOrderManager.EngineOperation[engineOperations.size()]);
				}
				this.installOperation = null;
				this.isFirstOperation = true;
				setInstallOrder();
				setGroupJobs();
				// Must follow setGroupJobs, because setSourceContainers reads the group jobs
				// computed just before.
				setSourceContainers();
				if (engineOperations == null) {
					remoteEvents.threadTerminated(directorThreadName);
				} else {
					InstallOperationDebugThread thread = new InstallOperationDebugThread(directorThreadName);
					remoteEvents.threadStarted(directorThreadName, thread);
				}
			} catch (IOException e) {
				Logger.getGlobalLogger().error(e);
			}
		}

		trace.exiting();
	}

	protected synchronized InstallOrderManager.EngineOperation[] getEngineOperations() {
		return this.engineOperations;
	}

	/**
	 * Changing the engine operation, phase or pair clears the remembered operation, because it no
	 * longer describes the current position.
	 */
	public synchronized void setEngineOperation(InstallOrderManager.EngineOperation engineOperation) {
		trace.entering(engineOperation);

		this.engineOperation = engineOperation;
		this.installOperation = null;

		trace.exiting();
	}

	protected synchronized InstallOrderManager.EngineOperation getEngineOperation() {
		return this.engineOperation;
	}

	/**
	 * Returns -1 when no engine operation is set; stepping compares these ids.
	 */
	protected synchronized int getEngineOperationId() {
		return engineOperation == null ? -1 : engineOperation.getId();
	}

	public synchronized void setEnginePhase(String enginePhase) {
		trace.entering(enginePhase);

		this.enginePhase = enginePhase;
		this.installOperation = null;

		trace.exiting();
	}

	protected synchronized String getEnginePhase() {
		return this.enginePhase;
	}

	public synchronized void setPair(InstallableUnitPair pair) {
		trace.entering(pair);

		this.pair = pair;
		this.installOperation = null;

		trace.exiting();
	}

	protected synchronized InstallableUnitPair getPair() {
		return this.pair;
	}

	protected synchronized AbstractInstallOperation getInstallOperation() {
		return this.installOperation;
	}

	public synchronized void reverseInstallOrderPairs() {
		trace.entering();
		
		if (remoteEvents != null) {
			try {
				remoteEvents.reverseInstallOrderPairs();
			} catch (IOException e) {
				Logger.getGlobalLogger().error(e);
			}
		}
		
		trace.exiting();
	}

	/**
	 * Returns the live object, so changes made by the client are seen when perform consumes it.
	 */
	protected synchronized ResumeAction getResumeAction() {
		return resumeAction;
	}

	protected synchronized String getStatusText() {
		return statusText;
	}

	/**
	 * The session callbacks set sessionJobs without taking the monitor.
	 */
	@Override
	public IStatus beforeInstallSession(IAgentEventManager.AgentSessionEvent event) {
		sessionJobs = event.getAgentJobs();
		return Status.OK_STATUS;
	}

	@Override
	public void afterInstallSession(IAgentEventManager.AgentSessionEvent event) {
		sessionJobs = EMPTY_JOBS;
	}

	@Override
	public IStatus beforeUninstallSession(IAgentEventManager.AgentSessionEvent event) {
		sessionJobs = event.getAgentJobs();
		return Status.OK_STATUS;
	}

	@Override
	public void afterUninstallSession(IAgentEventManager.AgentSessionEvent event) {
		sessionJobs = EMPTY_JOBS;
	}

	/**
	 * Returns null when the unit has no parent or the parent has no location.
	 */
	protected String getSourceFileName(AbstractInstallOperation op) {
		IInstallableUnit unit = op.getUnit();
		IInstallableUnitContainer parent = unit.getParent();
		ICicLocation location = parent == null ? null : parent.getLocation();
		// the location may not be set
		return location == null ? null : location.getFileName();
	}

	/**
	 * Returns null when there is no current operation or the substitution throws; absolute paths
	 * are not allowed.
	 */
	protected synchronized String substituteVariables(String s) {
		try {
			if (installOperation == null)
				return null;
			return installOperation.performVariableSubstitutions(s, true, false, AbstractVariableSubstitution.AllowAbsolutePath.FALSE);
		} catch (AbstractVariableSubstitution.VariableSubstitutionException e) {
			return null;
		}
	}

	private String getLineBreakpointId(AbstractInstallOperation op) {
		return getLineBreakpointId(getSourceFileName(op), op.getOperationData().getLineNumber());
	}

	private String getLineBreakpointId(String sourceFileName, int lineNumber) {
		return LINE_BREAKPOINT_ID + SEPARATOR + sourceFileName + SEPARATOR + lineNumber;
	}

	private String getStartBreakpointId() {
		return START_BREAKPOINT_ID;
	}

	/**
	 * Gathers the position for the client. The undoing flag is true if either the adaptor or the
	 * unit transaction of the engine operation's context is undoing. A null operation sends null
	 * texts and zero indexes.
	 */
	private synchronized void sendSuspendEvent(AbstractInstallOperation op, IInstallOperationDebugEvents.SuspendCause cause, String... additionalInfo) throws IOException {
		int engineOperationId;
		boolean undoing;
		if (engineOperation != null) {
			engineOperationId = engineOperation.getId();
			InstallContext installContext = engineOperation.getContext();
			undoing = installContext.isAdaptorTransactionUndoing() || installContext.isInstallableUnitTransactionUndoing();
		} else {
			engineOperationId = -1;
			undoing = false;
		}

		String iuPhase;
		String unitParentId;
		String unitId;
		String unitVersion;
		String opName;
		int opIndex;
		String sourceFileName;
		int lineNumber;
		if (op != null) {
			IInstallableUnit unit = op.getUnit();
			iuPhase = Phases.phaseToName(op.getPhase());
			unitParentId = unit.getParent().getIdentity().getId();
			unitId = unit.getIdentity().getId();
			unitVersion = unit.getVersion().toString();
			opName = op.getOperationData().getElementName();
			opIndex = op.getOperationIndex();
			sourceFileName = getSourceFileName(op);
			lineNumber = op.getOperationData().getLineNumber();
		} else {
			iuPhase = null;
			unitParentId = null;
			unitId = null;
			unitVersion = null;
			opName = null;
			opIndex = 0;
			sourceFileName = null;
			lineNumber = 0;
		}
		
		remoteEvents.suspended(
				directorThreadName,
				cause,
				engineOperationId,
				enginePhase,
				undoing,
				iuPhase,
				unitParentId,
				unitId,
				unitVersion,
				opName,
				opIndex,
				sourceFileName,
				lineNumber,
				additionalInfo
		);
	}
	
	/**
	 * Unlike the other suspend paths, this one does not call doSuspend, so the calling thread
	 * continues.
	 */
	private synchronized void suspendByClientRequest(AbstractInstallOperation op) throws IOException {
		trace.entering();

		prepareForSuspend(op, null, null);
		sendSuspendEvent(op, IInstallOperationDebugEvents.SuspendCause.CLIENT_REQUEST);
		
		trace.exiting();
	}

	
	/**
	 * Any pending client suspend is acknowledged first. A fresh disabled ResumeAction lets the
	 * client choose a forced result before resuming.
	 */
	private synchronized void suspendByBreakpoint(AbstractInstallOperation op, String breakpointId) throws IOException {
		trace.entering();

		checkIfSuspendedByClientRequest();
		prepareForSuspend(op, new ResumeAction(), null);
		sendSuspendEvent(op, IInstallOperationDebugEvents.SuspendCause.BREAKPOINT, breakpointId);
		doSuspend();

		trace.exiting();
	}

	private synchronized void suspendByStepEnd(AbstractInstallOperation op) throws IOException {
		trace.entering();

		checkIfSuspendedByClientRequest();
		prepareForSuspend(op, new ResumeAction(), null);
		sendSuspendEvent(op, IInstallOperationDebugEvents.SuspendCause.STEP_END);
		doSuspend();

		trace.exiting();
	}

	/**
	 * The status text reads "ERROR: <message>" or "CANCEL: <message>". resumeAction is null here,
	 * so this suspend cannot force a further error.
	 */
	private synchronized void suspendByErrorOrCancel(AbstractInstallOperation op, IStatus status) throws IOException {
		trace.entering();

		IInstallOperationDebugEvents.SuspendCause cause;
		if (StatusUtil.isCancel(status)) {
			cause = IInstallOperationDebugEvents.SuspendCause.CANCEL;
		} else {
			cause = IInstallOperationDebugEvents.SuspendCause.ERROR;
		}
		String statusMessage = LogUtil.toString(status);
		String statusTxt = cause.name() + ": " + statusMessage;

		checkIfSuspendedByClientRequest();
		prepareForSuspend(op, null, statusTxt);
		sendSuspendEvent(op, cause);
		if (traceInstallOperations) {
			String msg = cause.name();
			if (op != null) {
				final String opText = INSTANCE.toString(op);
				msg += ": " + opText; //$NON-NLS-1$
			}
			msg += ": " + statusMessage; //$NON-NLS-1$
			System.err.println(msg);
		}
		doSuspend();

		trace.exiting();
	}

	/**
	 * For failures that have no install operation; it sends a suspend with null operation data,
	 * and only when a client is connected.
	 */
	public synchronized void suspendByErrorOrCancelInAdapterPhase(IStatus status) {
		if (remoteEvents != null) {
			try {
				suspendByErrorOrCancel(null, status);
			} catch (IOException e) {
				Logger.getGlobalLogger().error(e);
			}
		}
	}

	/**
	 * Callers hold the monitor; clearing stepping ends any active step at this suspend.
	 */
	private void prepareForSuspend(AbstractInstallOperation op, ResumeAction action, String statusTxt) {
		this.stepping = null;
		this.isFirstOperation = false;
		this.suspended = true;	
		
		// remember the info to send to the client in the suspended state:
		this.installOperation = op;
		this.resumeAction = action;
		this.statusText = statusTxt;
	}
	
	/**
	 * Callers hold the monitor; wait releases it so the resume methods can run. An interrupt is
	 * ignored and the loop waits again.
	 */
	private void doSuspend() {
		while (isSuspended()) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}

	private synchronized boolean isSuspended() {
		return this.suspended;
	}

	public String toString(AbstractInstallOperation op) {
		StringBuilder sb = new StringBuilder();
		if (op.isUndoing()) {
			sb.append("undoing "); //$NON-NLS-1$
		}
		sb.append(Phases.phaseToName(op.getPhase()));
		sb.append(SEPARATOR);
		sb.append(IdentityUtil.getQualifiedVersionedId(op.getUnit()));
		sb.append(SEPARATOR);
		sb.append(op.getOperationData().getElementName());
		int opIndex = op.getOperationIndex();
		if (opIndex != 0) {
			sb.append(SEPARATOR);
			sb.append(opIndex);
		}
		// the source file name may be null
		sb.append(" ("); //$NON-NLS-1$
		sb.append(getSourceFileName(op));
		sb.append(SEPARATOR);
		sb.append(op.getOperationData().getLineNumber());
		sb.append(')');
		return sb.toString();
	}

	/**
	 * A value that does not parse is logged and leaves the port at -1, which disables the
	 * connection.
	 */
	private int getRegistryPort() {
		String portProp = System.getProperty("install.operation.debug.port");  //$NON-NLS-1$
		int port = -1;
		if (portProp != null) {
			try {
				port = Integer.parseInt(portProp);
			} catch (Exception e) {
				// if not a number, log it and stay with -1
				Logger.getGlobalLogger().error(e);
			}
		}
		return port;
	}

	/**
	 * The current property wins. Otherwise the first old property found gives its index as the
	 * version, and with no property at all the current version is assumed.
	 */
	private int getRmiApiVersion() {
		String portProp = System.getProperty("install.operation.debug.port");  //$NON-NLS-1$
		if (portProp != null) {
			return RMI_API_VERSION;
		}
		for (int i = 0; i < OLD_RMI_REGISTRY_PORT_VMARGS.length; ++i) {
			String oldArg = OLD_RMI_REGISTRY_PORT_VMARGS[i];
			portProp = System.getProperty(oldArg);
			if (portProp != null) {
				return i;
			}
		}
		// If cannot figure out, then best guess is the current one:
		return RMI_API_VERSION;
	}
	
	/**
	 * Loops because wait can return before remoteEvents is set; interrupts are ignored.
	 */
	private synchronized IInstallOperationDebugEvents waitForSetEvents() {
		while (remoteEvents == null) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		return remoteEvents;
	}
	
	/**
	 * Wraps the engine operations so that the client receives them as an array variable named
	 * "installOrder".
	 */
	private void setInstallOrder() throws IOException {
		TempVariableContainer installOrderContainer = new InstallOrderVariableContainer(engineOperations);
		InstallOperationDebugVariable installOrder = installOrderContainer.getVariable();
		remoteEvents.setInstallOrder(installOrder);
	}
	
	/**
	 * Collects canonical source paths in first-seen order, with duplicates dropped: job offerings
	 * first, then installed offerings, then the repository's Fixes directory. With no group jobs,
	 * an empty array is sent.
	 */
	private void setSourceContainers() throws IOException {
		AgentJob[] jobs = getGroupJobs();
		HashSet<String> containers = new LinkedHashSet<>();
		if (jobs.length != 0) {
			InstallRegistry registry = InstallRegistry.getInstance();
			Profile profile = jobs[0].getProfile();
			InstallRegistry.ProfileInstallRegistry profileInstallRegistry = registry.getProfileInstallRegistry(profile);
			IRepository repo = profileInstallRegistry.getRepository();
			for (AgentJob job : jobs) {
				IOffering offering = job.getOffering();
				if (offering != null) {
					// Re-resolves the job's offering in the profile's repository by identity and
					// version.
					offering = repo.findOffering(offering.getIdentity(), offering.getVersion(), null);
					String sourceContainerPath = getSourceContainerPath(repo, offering);
					if (sourceContainerPath != null)
						containers.add(FileUtil.getCanonicalPath(sourceContainerPath));
				}
			}
			for (IOffering offering : profileInstallRegistry.getInstalledOfferings()) {
				String sourceContainerPath = getSourceContainerPath(repo, offering);
				if (sourceContainerPath != null)
					containers.add(FileUtil.getCanonicalPath(sourceContainerPath));
			}
			{
				File fixesDir = new File(repo.getLocationStr(), "Fixes"); //$NON-NLS-1$
				if (fixesDir.isDirectory())
					containers.add(FileUtil.getCanonicalPath(fixesDir));
			}
		}
		String[] c = containers.toArray(new String[containers.size()]);
		remoteEvents.setSourceContainers(c);
	}
	
	/**
	 * Uses the first key the secondary map's iterator yields as a file name under the repository's
	 * Offerings directory, and returns null if that file is absent or the map is empty.
	 */
	private String getSourceContainerPath(IRepository repo, IOffering offering) {
		IContentRepository contentRepo = repo.getContentRepository(offering);
		HashMap secondary = contentRepo.getSecondaryContentInfoMap();
		if (secondary.isEmpty())
			return null;
		String seJarSimpleName = (String)secondary.keySet().iterator().next();
		File repoLoc = new File(repo.getLocationStr());
		{
			File offeringJarsLoc = new File(repoLoc, "Offerings"); //$NON-NLS-1$
			File seJar = new File(offeringJarsLoc, seJarSimpleName);
			if (seJar.isFile())
				return seJar.getPath();
		}
		return null;
	}
	
	/**
	 * Debug value that exposes one lazily created variable; the variable's value is valObj,
	 * whatever name is asked for.
	 */
	private static abstract class TempVariableContainer extends InstallOperationDebugValue {

		private static final TypeInfo TYPE_INFO = new TypeInfo("TempVariableContainer"); //$NON-NLS-1$

		private final String varName;
		private final Object valObj;

		private InstallOperationDebugVariable var = null;

		public TempVariableContainer(String varName, Object valObj) throws IOException {
			super(null);
			this.varName = varName;
			this.valObj = valObj;
		}

		@Override
		public TypeInfo getTypeInfo() {
			return TYPE_INFO;
		}

		@Override
		public boolean hasVariables() {
			return true;
		}

		@Override
		public IInstallOperationDebugVariable[] getVariables() {
			InstallOperationDebugVariable v = getVariable();
			if (v == null)
				return InstallOperationDebugVariable.EMPTY_VARIABLES;
			return new IInstallOperationDebugVariable[] { var };
		}

		@Override
		protected Object getValueObject(String variableName) {
			return valObj;
		}

		protected abstract InstallOperationDebugVariable createVariable(String variableName, TempVariableContainer container) throws IOException;

		/**
		 * The variable is created on first call and cached. If creation fails, the error is
		 * logged, null is returned, and the next call tries again.
		 */
		public InstallOperationDebugVariable getVariable() {
			if (var == null) {
				try {
					var = createVariable(varName, this);
				} catch (IOException e) {
					Logger.getGlobalLogger().error(e);
					return null;
				}
			}
			return var;
		}

	}

	/**
	 * Exposes the engine-operation array as the "installOrder" array variable typed as engine
	 * operations.
	 */
	private static class InstallOrderVariableContainer extends TempVariableContainer {

		public InstallOrderVariableContainer(InstallOrderManager.EngineOperation[] engineOperations) throws IOException {
			super("installOrder", engineOperations); //$NON-NLS-1$
		}

		@Override
		protected InstallOperationDebugVariable createVariable(String variableName, TempVariableContainer container) throws IOException {
			return InstallOperationDebugVariable.createArrayVariable(variableName, container, InstallOperationDebugValue.EngineOperation.TYPE_INFO);
		}

	}

}
