/*
 * Holds a single shared list of listeners that are consulted for each install operation; each
 * listener returns an action, and these are bundled so they can later run as a group and yield one
 * combined status.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class InstallOperationEventManager {

	
	public static final InstallOperationEventManager INSTANCE = new InstallOperationEventManager();
	
	public static final IAction NULL_ACTION = new IAction() {
		
		@Override
		public IStatus perform(AbstractInstallOperation op, IStatus status, IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}
	}; 
	
	private final List<IInstallOperationListener> listeners = new ArrayList<>(4);
	
	public void addListener(IInstallOperationListener listener) {
		// Adding a listener that is already present is ignored, so one listener is never called
		// twice.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	
	public boolean removeListener(IInstallOperationListener listener) {
		return listeners.remove(listener);
	}
	
	
	/**
	 * With no listeners the shared NULL_ACTION is returned, avoiding an allocation; otherwise each
	 * listener is called in the order it was added.
	 */
	protected IAction perform(AbstractInstallOperation op, CicMultiStatus result, IProgressMonitor monitor) {
		if (listeners.isEmpty())
			return NULL_ACTION;
		
		MultiAction actions = new MultiAction(listeners.size());
		
		for (IInstallOperationListener listener : listeners) {
			actions.add(listener.perform(op, result, monitor));
		}
		
		return actions;
		
	}
	
	public static interface IInstallOperationListener {

		IAction perform(AbstractInstallOperation op, CicMultiStatus result, IProgressMonitor monitor);

		
	}
	public static interface IAction {
		IStatus perform(AbstractInstallOperation op, IStatus status, IProgressMonitor monitor);
	}
	
	
	private static class MultiAction implements IAction {
		private final List<IAction> actions;
		
		public MultiAction(int size) {
			actions = new ArrayList<IAction>(size);
		}
		
		public void add(IAction action) {
			actions.add(action);
		}
		
		/**
		 * Every action runs, even after one fails, and their statuses are collapsed into a single
		 * status.
		 */
		@Override
		public IStatus perform(AbstractInstallOperation op, IStatus status, IProgressMonitor monitor) {
			if (actions.isEmpty())
				return Status.OK_STATUS;
			
			CicMultiStatus result = Statuses.ST.createMultiStatus();
			for (IAction action : actions) {
				result.add(action.perform(op, status, monitor));
			}
			return StatusUtil.toSingleStatus(result);
		}
		
	}
	
}
