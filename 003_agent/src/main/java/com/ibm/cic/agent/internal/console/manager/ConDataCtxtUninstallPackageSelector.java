package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.UninstallJob;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConDataCtxtUninstallPackageSelector extends ConDataCtxtForProfiles {
	
	private ConDataCtxtUninstall m_mainUpdateContext;

	// Map from profile id to list of existing uninstall jobs that can be
	// performed for that profile and offering
	private Map<String, List<UninstallJob>> m_availableUninstalls = new HashMap<String, List<UninstallJob>>();

	public ConDataCtxtUninstallPackageSelector(ConDataCtxtUninstall a_mainContext){
		super();
		m_mainUpdateContext = a_mainContext;
	}

	/**
	 * Rebuilds every profile's job list from scratch. Each offering's job comes before the jobs
	 * for its fixes, and a fix already listed under an earlier offering of the same profile is
	 * skipped.
	 */
	public void loadInstalledPackageFixInformation() {
		m_availableUninstalls.clear();
		
		Agent agent = Agent.getInstance();
		Profile[] allProfiles = m_mainUpdateContext.getAllProductProfiles();
		for (Profile profile : allProfiles) {
			List<UninstallJob> installedOfferingsOrFixes = new ArrayList<UninstallJob>();
			IOffering[] offerings = agent.getInstalledOfferings(profile);
			UninstallJob h_job;
			// The set is per profile, so a fix installed in two profiles gets a job in each of
			// them.
			Set fixSet = new HashSet();
			for (int i=0; i<offerings.length; i++) {
				IOffering h_offering = offerings[i];
				h_job = new UninstallJob(profile, h_offering);
				installedOfferingsOrFixes.add(h_job);
				
				IFix [] h_installedFixes = agent.getInstalledFixes(profile, h_offering);
				for (int f=0; f<h_installedFixes.length; f++) {
					// The same fix may be returned for several offerings;
					// add only one uninstall job per fix.
					if (!fixSet.contains(h_installedFixes[f])) {
						h_job = new UninstallJob(profile, h_installedFixes[f]);
						installedOfferingsOrFixes.add(h_job);
						fixSet.add(h_installedFixes[f]);
					}
				}
			}
			m_availableUninstalls.put(profile.getProfileId(), installedOfferingsOrFixes);
		}
	}
	
	/**
	 * Add a job (package) to the list of pending uninstall jobs
	 * 
	 * @param a_job		offering or fix to uninstall
	 * 
	 * @return status - always Status.OK_STATUS
	 */
	public IStatus selectJob(UninstallJob a_job) {
		IStatus return_value = Status.OK_STATUS;
			
		// Re-sorts only when addJob reports that the job was actually added.
		if (getSelectedJobs().addJob(a_job) == true){
			getSelectedJobs().sortByNameAndVersion();;
		}
		
		return return_value;
	}
	
	/**
	 * Selects all uninstall jobs available for the given profile
	 * @param profile
	 */
	public void selectAllJobs(Profile profile) {
		
		for (UninstallJob job : getAvailableUninstallJobs(profile)) {
			getSelectedJobs().addJob(job);
		}
	}
	
	/**
	 * @return - array of uninstall jobs for the installed offerings and
	 *         installed fixes of the given profile.
	 */
	public UninstallJob[] getAvailableUninstallJobs(Profile a_profile) {
		// Requires loadInstalledPackageFixInformation to have run and covered this profile;
		// otherwise the lookup yields null.
		List<UninstallJob> list = m_availableUninstalls.get(a_profile.getProfileId());
		return list.toArray(new UninstallJob[list.size()]);
	}
	
	public void flipUninstallJobSelection(UninstallJob a_job){
		
		// Toggles the job: adds it if absent, removes it if present.
		if (getSelectedJobs().contains(a_job) == false) {
			getSelectedJobs().addJob(a_job);
		} else {
			getSelectedJobs().removeJob(a_job);
		}
	}

	public JobListManager<UninstallJob> getSelectedJobs(){
		return m_mainUpdateContext.getSelectedJobs();
	}

}
