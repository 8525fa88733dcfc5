/*
 * Supplies a two-level console tree for a summary of selected jobs. The roots are the offering
 * jobs selected in the job list manager, and each one is labelled by its offering or fix. Under an
 * offering job sit the selected fix jobs whose fix applies to that offering. No entry in the tree
 * carries an action.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.List;

public class SummaryTreeContentProvider extends AConViewContentProvider {
    /**
     * Shared source of the selected offering and fix jobs. It is queried on every call, so the
     * tree always follows the manager's current selection.
     */
    private JobListManager<? extends AgentJob> m_selectedJobs;

    public SummaryTreeContentProvider(JobListManager<? extends AgentJob> jobs) {
        m_selectedJobs = jobs;
    }

    @Override
    public String getLabel(Object element) {
        if(element instanceof AgentJob){
            return getLabelOfferingOrFix(((AgentJob) element).getOfferingOrFix());
        }else{
            return super.getLabel(element);
        }
    }
    
    /**
     * Only jobs that hold an offering get children; fix jobs and other elements fall through to
     * null, which ends the branch. A fix job with no fix is skipped rather than tested, and an
     * offering with no applicable fixes yields an empty array.
     */
    public Object[] getChildren(Object parentElement) {
        if(parentElement instanceof AgentJob){
            AgentJob offeringJob = (AgentJob)parentElement;
            IOffering offering = offeringJob.getOffering();
            if(offering != null){
                List<AgentJob> return_result = new ArrayList<AgentJob>();
                List<? extends AgentJob> fixJobs = m_selectedJobs.getSelectedFixJobs();
                for (AgentJob job : fixJobs) {
                    IFix fix = job.getFix();
                    if(fix != null){
                        if(FixUtil.isFixApplicable(fix, offering)){
                            return_result.add(job);
                        }
                    }
                }
                return return_result.toArray();
            }
        }
        return null;
    }

    public Object[] getElements() {
        return m_selectedJobs.getSelectedOfferingJobs().toArray();
    }

    @Override
    public AConActionEntry getAction(Object element) {
        return AConActionEntry.NO_ACTION;
    }
}
