package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AbstractJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.sharedUI.OfferingFeatureStatus;
import com.ibm.cic.agent.core.sharedUI.PrerequisiteCheckerUtils;
import com.ibm.cic.common.core.console.manager.AConDataCtxt;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * A parent class for the different install, modify and rollback scenarios to support
 * selection of jobs and the processing of their prechecks
 *
 */
public class ConDataCtxtPreChecks extends AConDataCtxt {
	
	/**
	 * Selected Jobs by user.
	 */
	private final List<? extends AbstractJob> selectedProductJobs;
	
//	Status of the prerequisite checks
	private List<OfferingFeatureStatus> validationStatuses = null;
	private CicMultiStatus preChecksValidationStatus = null;

    /**
     * Keeps only the selected product jobs from the given list, filtered once at construction.
     */
    public ConDataCtxtPreChecks(List<? extends AbstractJob> selectedJobs) {
    	this.selectedProductJobs = AgentUtil.getSelectedProductAbstractJobs(selectedJobs);
    	
    }

    public IStatus getPreChecksValidationStatus() {
    	return getPreChecksValidationStatus(false);
    }
    
    public IStatus getPreChecksValidationStatus(boolean recheck) {
    	
    	//if the checks have not been run once prechecks status is null, or explicitly asked to recheck
    	if (validationStatuses == null || recheck) {
    		preChecksValidationStatus = null;
    		runPrerequisiteChecks();
    	}
       	
       	// The combined status merges each offering's validation summary into one multi-status and
       	// is cached until the next recheck.
       	if (preChecksValidationStatus == null) {
       		
       		preChecksValidationStatus = Statuses.ST.createMultiStatus();

       		for (OfferingFeatureStatus ofs : validationStatuses) {
       			preChecksValidationStatus.addAll(ofs.getOfferingValidationSummaryStatus());
       		}
       	}
    	return preChecksValidationStatus;
    }
    
    public List<? extends AbstractJob> getSelectedProductJobs() {
    	return this.selectedProductJobs;
    }
    
    public List<OfferingFeatureStatus> getSelectedProductValidationStatuses() {
    	return this.validationStatuses;
    }
    /**
	 * This function runs the install/modify/rollback pre-requisite checker to identify pre-req problems
	 */
	private void runPrerequisiteChecks(){
		
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		
		// Results replace any earlier validation list; callers of
		// getSelectedProductValidationStatuses see null until this runs.
		validationStatuses = PrerequisiteCheckerUtils.validateFeatures(monitor, this.selectedProductJobs, false, false);

	}
}
