/*
 * Builds, for each selected profile, the older versions each installed offering could be rolled
 * back to, and tracks which of those rollback jobs the user has picked.
 * prepareInstalledOfferingsInSelectedProfiles must run first: it gathers the installed offerings
 * and fills the per-profile map that the tree, offering and status queries read. Selected jobs
 * live in the main rollback context's job list. Selecting a job first drops any selected job for
 * the same offering identity, then prepares and re-sorts the list, and can validate the whole
 * selection; unselecting removes the job and unloads its bundles.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.RollbackJob;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.core.utils.IAgentStatusCode;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Rollback version selector context
 * 
 */
public class ConDataCtxtRollBackVersionSelector extends
        ConDataCtxtForProfiles {
    /**
     * Shared empty result, returned when no single profile is selected or a profile has no entry
     * in the rollback map.
     */
    final private IOffering[] NO_OFFERINGS = new IOffering[0];
    final private static Logger log = Logger
            .getLogger(ConDataCtxtRollBackVersionSelector.class);
    
    private final ConDataCtxtRollBack m_mainRollbackContext;
    /**
     * Keyed by profile id, then by currently installed offering, giving the sorted rollback jobs
     * for its other versions; loadRollbacks skips ids already present, so an entry is computed
     * once and kept across later prepare calls.
     */
    private final Map<String, Map<IOffering, List<RollbackJob>>> 
        m_availableRollbacks = new HashMap<String, Map<IOffering, List<RollbackJob>>>();
    
    /**
     * Set only by prepareInstalledOfferingsInSelectedProfiles; loadRollbacks reads it, so loading
     * before preparation would dereference null.
     */
    private InstalledPackagesForProfile m_installed;

    /**
     * Constructor 
     */
    public ConDataCtxtRollBackVersionSelector(ConDataCtxtRollBack a_mainContext) {
        m_mainRollbackContext = a_mainContext;
    }
    
    /**
     * Prepare the installed package information
     */
    public IStatus prepareInstalledOfferingsInSelectedProfiles(){
        Set<Profile> selectedProfiles = m_mainRollbackContext.getSelectedProfiles().toSet();
        
        try{
            // On failure the rollback map is cleared and the exception's status returned without
            // loading rollbacks, while m_installed keeps whatever value it had before.
            m_installed = new InstalledPackagesForProfile(selectedProfiles, AgentJob.AgentJobType.ROLLBACK_JOB);
        }
        catch (CoreException e) {
            m_availableRollbacks.clear();
            return e.getStatus();
        }
        
        loadRollbacks();
        return Status.OK_STATUS;
    }
    
    /**
     * Load the available rollbacks 
     */
    private void loadRollbacks(){
        List<Profile> selectedProfiles =m_mainRollbackContext.getSelectedProfiles().toList();
        if(!selectedProfiles.isEmpty()){
            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
            try{
                monitor.beginTask(Messages.ConDataCtxtRollbackVersionSelector_SearchRollback, IProgressMonitor.UNKNOWN);
                
                for(Iterator itr = selectedProfiles.iterator(); itr.hasNext();){
                    Profile profile = (Profile) itr.next();
                    List<IOffering> installedOfferings = m_installed.getInstalledOfferings(profile);
                    
                    // A profile already in the map is left untouched, so repeated loads do not
                    // rebuild or duplicate its jobs.
                    Map<IOffering, List<RollbackJob>> availableRollbackMap = m_availableRollbacks.get(profile.getProfileId());
                    if(availableRollbackMap == null){
                        availableRollbackMap = new HashMap<IOffering, List<RollbackJob>>();
                        // A profile with no installed offerings still gets an empty map stored, so
                        // checkRollbackStatusOfSelectedProfile reports no rollbacks available
                        // rather than no offering to roll back.
                        if(!installedOfferings.isEmpty()) {
                            for(Iterator rtr = installedOfferings.iterator(); rtr.hasNext();){
                                IOffering offering = (IOffering) rtr.next();
                                List<RollbackJob> rollbackJobList = new ArrayList<RollbackJob>();
                                
                                IOffering[] previouslyInstalledOfferings = Agent.getInstance().getInstalledOfferings(profile, offering.getIdentity());
                                // A single entry offers no other version to return to, so the
                                // offering ends up mapped to an empty list.
                                if(previouslyInstalledOfferings != null && previouslyInstalledOfferings.length > 1) {
                                    for(IOffering installedOffering : previouslyInstalledOfferings) {
                                        // Skips the currently installed version itself; with
                                        // installed 2.0 and entries 1.0 and 2.0, only a job for
                                        // 1.0 is created.
                                        if(offering.getVersion().equals(installedOffering.getVersion())) {
                                            continue;
                                        }
                                        
                                        if (!Agent.getInstance().isRollbackAllowed(profile, installedOffering)) {
                                            continue;
                                        }
                                        
                                        // Versions whose requirements do not fit the current user
                                        // rights or group mode are left out, as are those the
                                        // agent does not allow to be rolled back.
                                        if (OfferingProperty.hasUnacceptableRequirementForUserRights(installedOffering) 
                                                || OfferingProperty.hasUnacceptableRequirementForGroupMode(installedOffering))
                                        {
                                            continue;
                                        }
                                        
                                        RollbackJob job = new RollbackJob(profile, installedOffering);
                                                                                
                                        // Records the installed offering as the version being
                                        // rolled back from, alongside the target version passed to
                                        // the constructor.
                                        job.setRollbackFromOffering( offering );
                                        rollbackJobList.add(job);
                                    }
                                }
                                
                                // The sorted list returned by SortUtil replaces the one just
                                // built, and is stored even when empty.
                                rollbackJobList = SortUtil.sortByNameAndVersion(rollbackJobList, false);
                                availableRollbackMap.put(offering, rollbackJobList);
                            }
                        }
                        m_availableRollbacks.put(profile.getProfileId(), availableRollbackMap);
                    }
                    
                }
            }
            finally{
                monitor.done();
            }
        }
    }
    
    /**
     * Validate the selected roll back jobs
     */
    private IStatus validateSelectedRollbacks(){
        // Each check runs only if the previous one gave neither error nor cancel, and the status
        // of the last check run is returned.
        IStatus return_result = Status.OK_STATUS;
        IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
        try { 
            monitor.beginTask(com.ibm.cic.agent.core.sharedUI.Messages.InstalledOfferingPage_validatePkgProgress, IProgressMonitor.UNKNOWN);
            // The selection is fetched again for every check, so all checks see the same current
            // job list.
            return_result = ConUtils.checkOfferingSupportConsoleMode( getSelectedRollbackJobs().toList() );
            
            if(!StatusUtil.isErrorOrCancel(return_result)){
                return_result = ConUtils.performPreCheck(getSelectedRollbackJobs().toList());
            }
            
            if(!StatusUtil.isErrorOrCancel(return_result)){
                return_result = AgentUtil.getOfferingsApplicability(getSelectedRollbackJobs().toList(), getSelectedRollbackJobs().toArray());
                
                if(!StatusUtil.isErrorOrCancel(return_result)){
                    return_result = Agent.getInstance().checkInstall(getSelectedRollbackJobs().toArray(), new SubProgressMonitor(monitor, 0));
                }
            }
        }  
        finally{
            monitor.done();
        }
        
        
        return return_result;
    }
    
    /**
     * Select a roll back job
     * 
     * @param rollbackJob       A rollback job to add the selected jobs
     * @param validate          Flag indicating whether this method needs to validate or not
     * 
     * @return  the validation status
     */
    public IStatus selectRollbackJob(RollbackJob rollbackJob, boolean validate) {
        IStatus return_value = Status.OK_STATUS;
        
        /*
         * If there is already one selected before, it needs to be unselected
         */
        unselectSimilarRollbackJob(rollbackJob);
        
        // If addJob reports false, no preparation, sorting or validation happens and OK is
        // returned, though a similar job may already have been unselected above.
        if (getSelectedRollbackJobs().addJob(rollbackJob)) {
            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
            try {
                monitor.beginTask(Messages.General_ConDataCtxt_PrepareAndResolve, IProgressMonitor.UNKNOWN);
                
                List jobsToPrepare = new ArrayList();
                jobsToPrepare.add(rollbackJob);
                // The prepare-and-resolve status is only logged when not OK; it never changes the
                // value this method returns.
                IStatus status = SharedUIUtils.prepareAndResolveSelectedJobs(jobsToPrepare, new SubProgressMonitor(monitor, 0));
                log.statusNotOK(status);
            } finally {
                monitor.done();
            }
            
            // Keeps the selection ordered after each addition, using the same ordering flag as the
            // available-job lists.
            getSelectedRollbackJobs().sortByNameAndVersion(false);
            
            if (validate) {
                return_value = validateSelectedRollbacks();
            }
        }
        return return_value;
    }
    
    /**
     * Unselect a roll back version 
     * 
     * @param rollbackJob   A job to be unselected
     */
    private void unselectRollbackJob(RollbackJob rollbackJob) {
        // Bundles are unloaded only when the job was really in the selection, so unselecting an
        // unselected job does nothing.
        if (getSelectedRollbackJobs().removeJob(rollbackJob)) {
            IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
            try {
                IOfferingOrFix oof = rollbackJob.getOfferingOrFix();
                ConDataCtxtUtils.unloadBundlesForOfferingOrFix( oof, monitor );
            } finally {
                monitor.done();
            }
        }
    }
    
    /**
     * Flip the version selection
     *  
     * @param rollbackJob       A rollback job to be flipped
     */
    public IStatus flipRollbackVersionSelection(RollbackJob rollbackJob){
        IStatus result = Status.OK_STATUS;
        
        // Unselecting revalidates the remaining selection, while selecting goes through
        // selectRollbackJob with validation on, so either path returns a fresh validation status.
        if(isRollbackVersionSelected(rollbackJob)){
            unselectRollbackJob(rollbackJob);
            result = validateSelectedRollbacks();
        } else {
            return selectRollbackJob(rollbackJob, true);
        }
        
        return result;
    }
    
    /**
     * Unselect similar offering in the list
     * 
     * @param rollbackJobToMatch
     */
    private void unselectSimilarRollbackJob(RollbackJob rollbackJobToMatch){
        List<RollbackJob> selectedJobs = getSelectedRollbackJobs().toList();
        for (Iterator itr = selectedJobs.iterator(); itr.hasNext();) {
            RollbackJob job = (RollbackJob) itr.next();
            // Matching is by offering-or-fix identity, which keeps at most one version per
            // offering selected; the loop stops after the first match.
            if(job.getOfferingOrFix().getIdentity().equals(rollbackJobToMatch.getOfferingOrFix().getIdentity())){
                unselectRollbackJob(job);
                break;
            }
        }
    }
    
    /**
     * Unselect all rollback jobs
     */
    public void unselectAllRollbackJobs(){
        // iterate over a copy since unselecting removes from the selected list
        List<RollbackJob> selectedJobs = new ArrayList<RollbackJob>(getSelectedRollbackJobs().toList());
        for (Iterator itr = selectedJobs.iterator(); itr.hasNext();) {
            RollbackJob job = (RollbackJob) itr.next();
            unselectRollbackJob(job);
        }
    }
    
    /**
     * Check whether a rollback is selected
     * 
     * @param rollbackJob
     */
    public boolean isRollbackVersionSelected(RollbackJob rollbackJob){
        return getSelectedRollbackJobs().contains(rollbackJob);
    }

    /**
     * Get the tree content for rollback
     */
    public Map<String, Map<IOffering, List<RollbackJob>>> getRollbackTreeContent() {
        // Returns the internal map itself, so callers read and could change the cached rollback
        // data directly.
        return m_availableRollbacks;
    }
    
    /**
     * Get the offerings that have rollbacks
     * 
     * @return  the array of available offerings
     */
    public IOffering[] getOfferingsToRollback() {
        // Only works when exactly one profile is selected, as reported by the main context;
        // otherwise the empty array is returned.
        Profile profile = m_mainRollbackContext.getSingleSelectedProfile();
        if(profile != null) {
            return getOfferingsToRollback(profile);
        }
        
        return NO_OFFERINGS;
    }
    
    
    /**
     * Get the available offerings to be rolled back
     *  
     * @param a_profile     A profile whose rollback is considered
     * @return  the array of IOfferings
     */
    public IOffering[] getOfferingsToRollback(Profile a_profile){
        Map map = (Map) m_availableRollbacks.get(a_profile.getProfileId());
        if(map == null){
            return NO_OFFERINGS;
        }
        
        // Order follows the HashMap's key order, so the offerings come back unsorted.
        return (IOffering[]) map.keySet().toArray(new IOffering[map.keySet().size()]);
    }
    
    /**
     * Check the rollback status of all selected profiles
     */
    public IStatus checkRollbackStatusOfAllProfile(){
        IStatus return_value = Status.OK_STATUS;
        List selectedProfiles = m_mainRollbackContext.getSelectedProfiles().toList();
        for(Iterator itr = selectedProfiles.iterator(); itr.hasNext();){
            Profile p = (Profile) itr.next();
            IStatus stat  = checkRollbackStatusOfSelectedProfile(p);
            
            // Keeps the most severe status, the first one on ties; for OK, ERROR, WARNING the
            // ERROR status is returned.
            if(stat.getSeverity() > return_value.getSeverity()){
                return_value = stat;
            }
        }
        return return_value;
    }
    
    /**
     * Check the rollback status of the selected profile
     * 
     * @param a_profile     A profile to check the rollback packages
     */
    public IStatus checkRollbackStatusOfSelectedProfile(Profile a_profile){
        String profileId = a_profile.getProfileId();
        Map<IOffering, List<RollbackJob>> map = m_availableRollbacks.get(profileId);
        // A missing map means the profile was never loaded, which is reported as having no
        // offering to roll back.
        if(map == null){
            return Statuses.ERROR.get(IAgentStatusCode.ROLL_BACK_ERROR_NO_OFFERING_TO_ROLL_BACK, Messages.PageRollBack_NoPkgToRollBack, new Object[0]);
        }
        
        Collection jobsLists = map.values();
        for(Iterator itr = jobsLists.iterator(); itr.hasNext();){
            List list = (List) itr.next();
            // OK is returned as soon as any installed offering has at least one rollback job.
            if(!list.isEmpty()){
                return Status.OK_STATUS;
            }
        }
        
        return Statuses.ERROR.get(IAgentStatusCode.ROLL_BACK_ERROR_NO_ROLL_BACKS_AVAILABLE,
                com.ibm.cic.agent.core.sharedUI.Messages.RollbackWizard_AvailableRollbackPage_NoRollback_Msg,
                new Object[0]);
    }
    
    /**
     * Get available rollback jobs
     * 
     * @param offeringToRollback    offering to be rolled back
     */
    public RollbackJob[] getAvailableOfferingJobs(IOffering offeringToRollback){
        Profile profile = m_mainRollbackContext.getSingleSelectedProfile();
        // Assumes a single selected profile and a loaded map entry for it; neither is checked for
        // null here.
        List availableJobList = (List) ((Map) m_availableRollbacks.get( profile.getProfileId() ) ).get(
                offeringToRollback);
        
        return (RollbackJob[]) availableJobList.toArray(new RollbackJob[availableJobList.size()]);
    }
    
    /**
     * Get the selected rollback jobs
     */
    public JobListManager<RollbackJob> getSelectedRollbackJobs() {
        // The selection is held by the main rollback context, so it is shared with that context
        // rather than owned here.
        return m_mainRollbackContext.getSelectedJobs();
    }
}
