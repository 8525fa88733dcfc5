/*
 * Keeps selected agent jobs in two lists, split by whether the job carries an offering (offering
 * jobs) or not (fix jobs). It also tracks whether the selection differs from the last reset. Each
 * successful add or remove toggles the job in the matching modification list, so a job present
 * there is a net change. Adding and then removing the same job cancels out.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.SortUtil;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.LicenseUtils;

import java.util.ArrayList;
import java.util.List;

public class JobListManager<T extends AgentJob> {

	private List<T> m_selectedOfferingJobs = new ArrayList<T>();
	private List<T> m_selectedFixJobs = new ArrayList<T>();
	
	/* temporary list that is used to store the information of all offerings which are added/removed and does not exist before in m_selectedOfferingJobs*/
	private List<T> m_offeringModificationList = new ArrayList<T>();
	/* temporary list that is used to store the information of all fixes which are added/removed and does not exist before in m_selectedFixJobs*/
	private List<T> m_fixModificationList = new ArrayList<T>();

    public boolean containsJobs(){
    	return !(m_selectedOfferingJobs.isEmpty() && m_selectedFixJobs.isEmpty());
    }
    
    public boolean containOfferingJobs(){
    	return !m_selectedOfferingJobs.isEmpty(); 
    }
    
    public boolean containFixJobs(){
    	return !m_selectedFixJobs.isEmpty();
    }
	
    @SuppressWarnings("unchecked")
    public boolean addJob(T a_job){
    	boolean return_value = true;
    	
    	// A job already in either list is rejected with false, so the lists never hold duplicates
    	// by equals. The target list is chosen by whether getOffering is null.
    	if(m_selectedOfferingJobs.contains(a_job) || m_selectedFixJobs.contains(a_job))
    		return_value = false;
    	else{
    		IOffering offering = a_job.getOffering(); 
			if(offering != null)
				return_value = m_selectedOfferingJobs.add(a_job);
			else
				return_value = m_selectedFixJobs.add(a_job);
			if(return_value) 
				registerJobElement(a_job);
    	}
    	
		return return_value;
    }
    
    /**
     * Membership is not checked first: List.remove returns false for an absent job, and nothing is
     * registered then. The job's offering decides which list is searched.
     */
    public boolean removeJob(T a_job){
    	boolean return_value = true;
    	IOffering offering = a_job.getOffering();
    	if(offering != null)
    		return_value = m_selectedOfferingJobs.remove(a_job);
    	else
    		return_value = m_selectedFixJobs.remove(a_job);
    	
    	if(return_value)
    		registerJobElement(a_job);

    	return return_value;
    }

    public void removeAllJobs(){
    	removeAllOfferingJobs();
    	removeAllFixJobs();
    }
    
    /**
     * Each job is registered before the list is cleared. Example: add A, reset, add B, then call
     * this; A's removal is recorded, while B's add and removal cancel, leaving only A as a change.
     */
    public void removeAllOfferingJobs(){
    	for(T job : m_selectedOfferingJobs)
    		registerJobElement(job);
    	m_selectedOfferingJobs.clear();

    }
    
    public void removeAllFixJobs(){
    	for(T job : m_selectedFixJobs)
    		registerJobElement(job);
    	m_selectedFixJobs.clear();
    }
    
    private void registerJobElement(T a_job){
    	IOffering offering = a_job.getOffering();
    	if(offering != null)
    		registerOfferingJobElement(a_job);
    	else
    		registerFixJobElement(a_job);
    }
    
    /**
     * Toggle rule: a recorded job is dropped, otherwise it is recorded. Adding J gives [J];
     * removing J gives [] again, and isOfferingChanged is false.
     */
    private void registerOfferingJobElement(T a_job){
		if(m_offeringModificationList.contains(a_job))
			m_offeringModificationList.remove(a_job);
		else
			m_offeringModificationList.add(a_job);    	
    }
    
    private void registerFixJobElement(T a_job){
		if(m_fixModificationList.contains(a_job))
			m_fixModificationList.remove(a_job);
		else
			m_fixModificationList.add(a_job);    	
    }

    public void resetChanged(){
    	resetOfferingChanged();
    	resetFixChanged();
    }
    
    public void resetOfferingChanged(){
    	m_offeringModificationList.clear();
    }
    
    public void resetFixChanged(){
    	m_fixModificationList.clear();
    }

    public boolean isChanged(){
    	// The double negation means the result is true when either modification list is non-empty.
    	boolean return_value = !(isOfferingChanged() || isFixChanged());
    	return !return_value;
    }
    
    public boolean isOfferingChanged(){
    	return !m_offeringModificationList.isEmpty();
    }
    
    public boolean isFixChanged(){
    	return !m_fixModificationList.isEmpty();
    }
    
    public void sortByNameAndVersion(){
    	sortByNameAndVersion(true);
    }
    
    @SuppressWarnings("unchecked")
    public void sortByNameAndVersion(boolean ascendVersion){
        // Only offering jobs are sorted, and fix jobs keep insertion order. The list is replaced
        // by a new ArrayList, so a list obtained earlier from getSelectedOfferingJobs() no longer
        // follows this manager; with zero or one job nothing is replaced.
        if(m_selectedOfferingJobs.size()>1)
        	m_selectedOfferingJobs = new ArrayList<T>((List<T>)SortUtil.sortByProfileNameAndVersion(m_selectedOfferingJobs, ascendVersion));
    }
    
    @SuppressWarnings("unchecked")
    public AgentJob[] toArray(){
    	// Offering jobs come first, then fix jobs, each in current list order.
    	List<T> return_result = new ArrayList<T>(m_selectedOfferingJobs);
    	return_result.addAll(m_selectedFixJobs);
    	return return_result.toArray(new AgentJob[return_result.size()]);
    }
    
    @SuppressWarnings("unchecked")
    public List<T> toList(){
    	List<T> return_result = new ArrayList<T>(m_selectedOfferingJobs);
    	return_result.addAll(m_selectedFixJobs);
    	return return_result;
    }
    
    public List<IOffering> getSelectedProductOfferings(){
    	List<IOffering> return_result = new ArrayList<IOffering>();
    	
    	for(T job : m_selectedOfferingJobs){
    		IOffering offering = job.getOffering();
    		// Agent offerings and offerings for which LicenseUtils.isPEKOffering holds are left
    		// out.
    		if(!Agent.getInstance().isAgentOffering(offering) && !LicenseUtils.isPEKOffering(offering))
    			return_result.add(offering);
    	}
    	return return_result;
    }
    
    public IOffering getSelectedAgentOffering(){
    	for(T job : m_selectedOfferingJobs){
    		IOffering offering = job.getOffering();
			// Returns the first agent offering in list order, or null if none is selected.
			if(Agent.getInstance().isAgentOffering(offering))
				return offering;
    	}
    	return null;
    }

    public List<T> getSelectedOfferingJobs(){
    	return getSelectedOfferingJobs(null);
    }
    
    public List<T> getSelectedFixJobs(){
    	return getSelectedFixJobs(null);
    }
    
    public List<T> getSelectedOfferingJobs(Profile a_profile){
    	// A null profile returns the backing list itself, not a copy. A non-null profile returns a
    	// new list of the jobs whose getProfile equals it.
    	if(a_profile == null)
    		return m_selectedOfferingJobs;
    	else{
    		Profile profile;
    		List<T> return_result = new ArrayList<T>();  

    		for(T job : m_selectedOfferingJobs){
    			profile = job.getProfile(); 
    			if(a_profile.equals(profile))
    				return_result.add(job);
    		}
    		return return_result;
    	}
    }
    
    public List<T> getSelectedFixJobs(Profile a_profile){
    	if(a_profile == null)
    		return m_selectedFixJobs;
    	else{
    		Profile profile;
    		List<T> return_result = new ArrayList<T>();  

    		for(T job : m_selectedFixJobs){
    			profile = job.getProfile(); 
    			if(a_profile.equals(profile))
    				return_result.add(job);
    		}
    		return return_result;
    	}
    }

    public boolean contains(T a_job){
    	return (m_selectedOfferingJobs.contains(a_job) || m_selectedFixJobs.contains(a_job));
    }
    
    /**
     * Unlike removeAllJobs, this empties the lists without registering anything and then clears
     * the modification lists, so isChanged is false afterwards.
     */
    public void clear(){
    	m_selectedOfferingJobs.clear();
    	m_selectedFixJobs.clear();
    	resetChanged();
    }
    
    public AgentJob[] toArray(Profile a_parentProfile){
    	// A null profile yields an empty array here, unlike getSelectedOfferingJobs(null), which
    	// returns every job. With a profile, matching offering jobs come before matching fix jobs.
    	ArrayList<T> return_value = a_parentProfile != null ? new ArrayList<T>(m_selectedOfferingJobs.size() + m_selectedFixJobs.size()) : new ArrayList<T>(0);
    	if(a_parentProfile != null){
    		for(T job : m_selectedOfferingJobs)
    	    	if(a_parentProfile.equals(job.getProfile()))
    	    		return_value.add(job);
    		
    		for(T job : m_selectedFixJobs)
    	    	if(a_parentProfile.equals(job.getProfile()))
    	    		return_value.add(job);
    	}
    	return return_value.toArray(new AgentJob[return_value.size()]);
    }
}
