package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.LicenseUtils;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Static helpers that the console contexts share. Two of them filter selected jobs, dropping agent
 * and PEK offerings so that only product offerings remain. The other two release what jobs had
 * loaded: one unloads the agent bundles of one offering or fix, and one unprepares every job in a
 * list and then empties it.
 */
public class ConDataCtxtUtils {
	private static final Logger log = Logger.getLogger(ConDataCtxtUtils.class);

	public static List<AbstractJob> getSelectedProductJobs(List<? extends AbstractJob>  selectedJobs){
		List<AbstractJob> return_value = new ArrayList<AbstractJob>(); 
		
		// A job is dropped when its offering-or-fix is an agent offering or a PEK offering; all
		// other jobs are kept in their original order.
		for (AbstractJob job : selectedJobs){
			IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if (Agent.getInstance().isAgentOffering(offeringOrFix) || LicenseUtils.isPEKOffering(offeringOrFix)) {
				continue;
			}
			return_value.add(job);
		}
		
		return return_value;
}
	
	public static IOffering[] getSelectedProductOfferingArray(List<? extends AbstractJob> selectedProductJobs){
		List<IOffering> offeringList = new ArrayList<IOffering>();
		
		for (AbstractJob job : selectedProductJobs){
			IOffering offering = job.getOffering();
			// Jobs whose getOffering returns null are skipped before the agent and PEK checks.
			if (offering == null) {
				continue;
			}
			if (Agent.getInstance().isAgentOffering(offering) || LicenseUtils.isPEKOffering(offering)) {
				continue;
			}
			offeringList.add(offering);
		}
		return offeringList.toArray(new IOffering[offeringList.size()]);
	}
	
	public static void unloadBundlesForOfferingOrFix(IOfferingOrFix oof, IProgressMonitor monitor){
		String msg = NLS.bind(Messages.Director_Unpreparing, oof.getIdentity() + " " + oof.getVersion());
		Agent agent = Agent.getInstance();
		monitor.beginTask(msg, IProgressMonitor.UNKNOWN);					
		// The sub-monitor takes 0 ticks, so the nested work adds nothing to the parent's progress;
		// a non-OK status is only logged, not returned.
		IStatus status = agent.unloadAgentBundles(oof, new SubProgressMonitor(monitor, 0));
		log.statusNotOK(status);
	}
	
	public static void unprepareAndClear(JobListManager<? extends AgentJob> managedJobs) {
		// An empty list is a no-op, and no monitor is created for it.
		if(managedJobs.containsJobs()){
			Agent agent = Agent.getInstance();
			IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
			try {
				monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
				IStatus status = agent.unprepare(managedJobs.toArray(), 
						new SubProgressMonitor(monitor, 0));
				log.statusNotOK(status);
				// Reached only if unprepare returns normally; if it throws, the list keeps its
				// jobs, while the finally block still finishes the monitor.
				managedJobs.clear();					
			}
			finally {
				monitor.done();
			}			
		}
	}
	
}
