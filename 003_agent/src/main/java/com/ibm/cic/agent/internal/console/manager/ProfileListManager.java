/*
 * Holds the selected profiles, optionally limited to one, and records net changes since the last
 * reset using a toggle rule: a profile that is selected and then deselected leaves no change.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileListManager {
		
	/**
	 * When true, selecting a new profile first removes the current ones, and each removal counts
	 * as a change.
	 */
	private boolean m_onlyOneSelectedProfileAllowed = false;
	private List<Profile> m_selectedProfiles = new ArrayList<Profile>();
	private List<Profile> m_modificationList = new ArrayList<Profile>();
	
	public ProfileListManager(boolean a_onlyOneSelectedProfileAllowed){
		m_onlyOneSelectedProfileAllowed = a_onlyOneSelectedProfileAllowed;
	}
	
	public ProfileListManager(){
		this(false);
	}
	
    private void registerProfile(Profile a_profile){
		if(m_modificationList.contains(a_profile))
			m_modificationList.remove(a_profile);
		else
			m_modificationList.add(a_profile);    	
    }
    
	public Profile getSingleSelectedProfile(){
		return m_selectedProfiles.size() == 1 ? m_selectedProfiles.get(0) : null;
		
	}
    
	public void resetChanged(){
	  m_modificationList.clear();
	}
	  
	public boolean isChanged(){
	  return !m_modificationList.isEmpty();
	}
	
	public int size(){
		return m_selectedProfiles.size();
	}
	
	public Profile get(int index){
		return m_selectedProfiles.get(index);
	}
	
	public boolean containsProfiles(){
		return !m_selectedProfiles.isEmpty();
	}
	
	public boolean contains(Profile a_profile){
		return m_selectedProfiles.contains(a_profile);
	}
	
	/**
	 * A profile that is already selected is ignored. Example in single mode after a reset, with A
	 * selected: selecting B removes A (changes [A]) and then adds B (changes [A, B]), so isChanged
	 * is true.
	 */
	public void selectProfile(Profile a_profile){
		if(!m_selectedProfiles.contains(a_profile)){
			if(m_onlyOneSelectedProfileAllowed && !m_selectedProfiles.isEmpty()){
				removeAll();
			}
	
			if(m_selectedProfiles.add(a_profile))
				registerProfile(a_profile);
		}
	}
	
	public boolean remove(Profile a_profile){
		boolean return_value = m_selectedProfiles.remove(a_profile);
		if(return_value)
			registerProfile(a_profile);
		return return_value;
	}
	
	public void removeAll(){
		// Iterates over an array copy because remove changes the backing list.
		for(Profile profile : toArray()){
			remove(profile);
		}
	}
	
	/**
	 * Clears without recording changes, so isChanged becomes false.
	 */
	public void clear(){
		m_selectedProfiles.clear();
		resetChanged();
	}
	
	public Profile[] toArray(){
	  return m_selectedProfiles.toArray(new Profile[m_selectedProfiles.size()]);
	}
	
	public List<Profile> toList(){
		return Collections.unmodifiableList(m_selectedProfiles);
	}
	
	public Set<Profile> toSet(){
	  Set<Profile> return_value = new HashSet<Profile>();
	  return_value.addAll(m_selectedProfiles);
	  
	  return return_value;
	}
	
	public void flipProfileSelection(Profile a_profile){
		if(contains(a_profile)){
			// After a successful removal in single mode, any selections still left are also
			// removed.
			if(remove(a_profile) && m_onlyOneSelectedProfileAllowed && !m_selectedProfiles.isEmpty())
				removeAll();
		} else
		    selectProfile(a_profile);
	}
}
