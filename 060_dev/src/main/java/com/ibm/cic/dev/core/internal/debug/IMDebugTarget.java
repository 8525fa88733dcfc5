package com.ibm.cic.dev.core.internal.debug;

import static com.ibm.cic.common.core.utils.Statuses.ERROR;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugTarget;
import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugVariable;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

/**
 * The debug target of an install the agent runs in debug mode: connected through the agent's RMI
 * registry (on the port of the agent's install.operation.debug.port), it hands the agent its event
 * sink and follows the install threads the agent reports. The breakpoints of this model are set in
 * the engine when the install starts and whenever they are added.
 */
public class IMDebugTarget extends IMDebugElement implements IDebugTarget {

	private ILaunch fLaunch;
	private IDebugTarget fJdtTarget;
	private String fName;
	private IInstallOperationDebugTarget fEngine;
	private IMDebugEvents fEvents;
	private final Map fThreads = new LinkedHashMap();
	private IMInstallOrder fInstallOrder = new IMInstallOrder(null);
	private String[] fSourceContainers = new String[0];
	private final Map fRemembered = new HashMap();
	private Map fSaved = new HashMap();
	private boolean fTerminated;

	/**
	 * @param launch the launch of the agent (may be null)
	 * @param jdtTarget the Java debug target of the agent's process, when it runs in Java debug mode too (may be null)
	 */
	public IMDebugTarget(ILaunch launch, IDebugTarget jdtTarget, String name) {
		super(null);
		fLaunch = launch;
		fJdtTarget = jdtTarget;
		fName = name;
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	/** Looks the agent's debug target up in its registry on this machine and hands it this target's events. */
	public void connect(int port) throws IOException, NotBoundException {
		IInstallOperationDebugTarget engine = (IInstallOperationDebugTarget) LocateRegistry.getRegistry("localhost", port) //$NON-NLS-1$
				.lookup(IInstallOperationDebugTarget.class.getName());
		fEvents = new IMDebugEvents(this);
		engine.setDebugEvents(fEvents);
	}

	public IDebugTarget getJdtDebugTarget() {
		return fJdtTarget;
	}

	/** The agent started the install: the breakpoints of this model are set in its engine. */
	protected void started(IInstallOperationDebugTarget engine) {
		synchronized (this) {
			fEngine = engine;
		}
		DebugPlugin plugin = DebugPlugin.getDefault();
		if (plugin != null) {
			IBreakpoint[] bpts = plugin.getBreakpointManager().getBreakpoints(MODEL_ID);
			for (int i = 0; i < bpts.length; i++)
				breakpointAdded(bpts[i]);
			plugin.getBreakpointManager().addBreakpointListener(this);
		}
		fireCreationEvent();
	}

	protected void terminated() {
		IMThread[] threads;
		synchronized (this) {
			fTerminated = true;
			fEngine = null;
			threads = (IMThread[]) fThreads.values().toArray(new IMThread[fThreads.size()]);
			fThreads.clear();
		}
		for (int i = 0; i < threads.length; i++)
			threads[i].terminated();
		DebugPlugin plugin = DebugPlugin.getDefault();
		if (plugin != null)
			plugin.getBreakpointManager().removeBreakpointListener(this);
		fireTerminateEvent();
	}

	protected void setInstallOrder(IInstallOperationDebugVariable installOrder) throws IOException {
		synchronized (this) {
			fInstallOrder = new IMInstallOrder(new IMVariable(this, installOrder, this));
		}
		fireChangeContentEvent();
	}

	public synchronized IMInstallOrder getInstallOrder() {
		return fInstallOrder;
	}

	protected void reverseInstallOrderPairs() {
		getInstallOrder().reversePairs();
	}

	protected synchronized void setSourceContainers(String[] containers) {
		fSourceContainers = containers == null ? new String[0] : containers;
	}

	/** @return the folders the engine's install files are looked up in */
	public synchronized String[] getSourceContainers() {
		return fSourceContainers;
	}

	protected void addThread(String name, IMThread thread) {
		synchronized (this) {
			fThreads.put(name, thread);
		}
		thread.fireCreationEvent();
	}

	protected void removeThread(String name) {
		IMThread thread;
		synchronized (this) {
			thread = (IMThread) fThreads.remove(name);
		}
		if (thread != null)
			thread.terminated();
	}

	public synchronized IMThread getThread(String name) {
		return (IMThread) fThreads.get(name);
	}

	public synchronized IThread[] getThreads() {
		return (IThread[]) fThreads.values().toArray(new IThread[fThreads.size()]);
	}

	public synchronized boolean hasThreads() {
		return !fThreads.isEmpty();
	}

	/** A thread resumed: the target's state changed with it. */
	protected void resumed(int detail) {
		fireResumeEvent(detail);
	}

	/** A thread suspended: the target's state changed with it. */
	protected void suspended(int detail, IMSuspendInfo info) {
		fireSuspendEvent(detail);
	}

	/** Keeps the value a variable showed at this stop. */
	protected synchronized void rememberVariableValue(IMVariable variable, String value) {
		fRemembered.put(variable.getQualifiedName(), value);
	}

	/** The values shown at this stop become the ones the next stop is compared with. */
	protected synchronized void saveRememberedVariables() {
		fSaved = new HashMap(fRemembered);
		fRemembered.clear();
	}

	/** @return whether the variable showed another value at the stop before */
	protected synchronized boolean hasValueChanged(IMVariable variable) {
		String name = variable.getQualifiedName();
		if (!fSaved.containsKey(name) || !fRemembered.containsKey(name))
			return false;
		Object before = fSaved.get(name);
		Object now = fRemembered.get(name);
		return before == null ? now != null : !before.equals(now);
	}

	public String getName() {
		return fName;
	}

	public IProcess getProcess() {
		return null;
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return breakpoint instanceof IMBreakpoint && MODEL_ID.equals(breakpoint.getModelIdentifier());
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		IInstallOperationDebugTarget engine = getEngine();
		if (engine == null || !supportsBreakpoint(breakpoint))
			return;
		try {
			if (breakpoint.isEnabled())
				((IMBreakpoint) breakpoint).install(engine);
		} catch (Exception e) {
			DebugPlugin.log(e);
		}
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		IInstallOperationDebugTarget engine = getEngine();
		if (engine == null || !supportsBreakpoint(breakpoint))
			return;
		try {
			((IMBreakpoint) breakpoint).uninstall(engine);
		} catch (IOException e) {
			DebugPlugin.log(e);
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		breakpointRemoved(breakpoint, delta);
		breakpointAdded(breakpoint);
	}

	private synchronized IInstallOperationDebugTarget getEngine() {
		return fEngine;
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public synchronized boolean isTerminated() {
		return fTerminated;
	}

	/** Asks the agent to end the install; the agent reports its end. */
	public void terminate() throws DebugException {
		IInstallOperationDebugTarget engine = getEngine();
		if (engine == null)
			return;
		try {
			engine.terminate();
		} catch (IOException e) {
			throw new DebugException(ERROR.get(e, e.toString()));
		}
	}

	public boolean canResume() {
		return false;
	}

	public boolean canSuspend() {
		return false;
	}

	public synchronized boolean isSuspended() {
		for (java.util.Iterator iter = fThreads.values().iterator(); iter.hasNext();) {
			if (((IMThread) iter.next()).isSuspended())
				return true;
		}
		return false;
	}

	public void resume() {
	}

	public void suspend() {
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}
}
