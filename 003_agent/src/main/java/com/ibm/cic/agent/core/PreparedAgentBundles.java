package com.ibm.cic.agent.core;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Tracks bundles prepared for offerings or fixes so they can all be unloaded together.
 */
public class PreparedAgentBundles {
	private final Agent agent;

	private static class PreparedAgentBundle {
		public IOfferingOrFix oof;
		
		public String [] agentBundleIds;
		public String [] selectorIds;
		public PreparedAgentBundle(IOfferingOrFix oof, String [] agentBundleIds, String [] selectorIds) {
			super();
			this.oof = oof;
			this.agentBundleIds = agentBundleIds;
			this.selectorIds = selectorIds;
		}
	}
	
	/**
	 * Kept in preparation order; unload walks it in that same order.
	 */
	private final LinkedList prepared = new LinkedList();

	public PreparedAgentBundles(Agent agent) {
		this.agent = agent;
	}

	/** Prepares the agent bundles for an offering.
	 * 
	 * @param toPrepare
	 * 		the offering to prepare
	 * @param agentBundleIds
	 * 		the bundles to prepare
	 * @param selectorIds
	 * 		the selector ids passed to the agent
	 * @param monitor
	 * 		the progress monitor to use
	 * @return the status of this operation
	 */
	public IStatus prepare(IOfferingOrFix toPrepare, String [] agentBundleIds, String [] selectorIds, IProgressMonitor monitor) {
		
		// An empty id array never reaches the agent and is not recorded, so unload does not touch
		// it.
		if(agentBundleIds.length == 0) {
			//no bundles -> nothing to do
			return Status.OK_STATUS;
		}
		
		IStatus status = agent.prepareAgentBundles(toPrepare, agentBundleIds, selectorIds, monitor);
		// Error or cancel results are not recorded, so unload never unloads bundles whose
		// preparation failed; warnings are still recorded.
		if(status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			return status;
		}
		//record the bundles so they can be unloaded later
		prepared.add(new PreparedAgentBundle(toPrepare, agentBundleIds, selectorIds)); 
		return status;
	}
	
	/** Unloads all bundles prepared using {@link #prepare(IOfferingOrFix, String[], String[], IProgressMonitor)}.
	 * 
	 * @return the status of the operation
	 */
	public IStatus unload() {
		CicMultiStatus ms = Statuses.ST.createMultiStatus();
		
		// Unloads every recorded entry even when an earlier unload fails, gathering all statuses;
		// the list is not cleared, so a second call unloads again.
		for(Iterator iterator = prepared.iterator(); iterator.hasNext();){
			PreparedAgentBundle p = (PreparedAgentBundle) iterator.next();
			
			// No progress monitor is passed to the agent for unloading.
			IStatus status = agent.unloadAgentBundles(p.oof, p.agentBundleIds, p.selectorIds, null);
			
			ms.add(status);
		}
		return ms;
	}
}
