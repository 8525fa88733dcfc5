/*
 * Collects the offerings and fixes installed in each selected profile, prepares them, and then
 * serves per-profile lists of what was found. All the work happens in the constructor, in order:
 * query the agent per profile and cache by profile id, unload agent bundles, prepare (or prepare
 * and resolve) the combined list, run location checks, and load service repositories for the
 * installed offerings. The getters only read the cached map, so they reflect the state at
 * construction.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.agent.internal.console.ConUtils;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class InstalledPackagesForProfile {

	private static final Logger log = Logger.getLogger(InstalledPackagesForProfile.class);

	/**
	 * Keyed by profile id; each value holds the profile's installed offerings followed by its
	 * installed fixes.
	 */
	private Map<String, List<IOfferingOrFix>>  m_installedOfferingOrFix = new HashMap<String, List<IOfferingOrFix>>();
	
	public InstalledPackagesForProfile(Set<Profile> selectedProfiles, AgentJob.AgentJobType jobType) throws CoreException{
		this(selectedProfiles, jobType, false);
	}
	
	public InstalledPackagesForProfile(Set<Profile> selectedProfiles,
			AgentJob.AgentJobType jobType, boolean prepareAndResolve) throws CoreException {

		// An empty selection skips all work, leaving the map empty so both getters return empty
		// lists.
		if(selectedProfiles.isEmpty())
			return;
		List<IOfferingOrFix> offeringOrFixesToPrepare = new ArrayList<IOfferingOrFix>();
		Set<IOffering> installedOfferingSet = new HashSet<IOffering>();
		for(Profile profile : selectedProfiles){
			// Profiles are looked up by id. Two selected profiles sharing an id are queried once,
			// but their cached entries are added to the prepare list twice.
			List<IOfferingOrFix> installedOfferingsFixes = m_installedOfferingOrFix.get(profile.getProfileId());
			if(installedOfferingsFixes==null) {
				installedOfferingsFixes = new ArrayList<IOfferingOrFix>();
				IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile);
				// Only offerings go into this set; fixes never reach the service repository
				// loading below.
				installedOfferingSet.addAll(Arrays.asList(offerings));
				installedOfferingsFixes.addAll(Arrays.asList(offerings));
				
				IFix[] fixes = Agent.getInstance().getInstalledFixes(profile);
				installedOfferingsFixes.addAll(Arrays.asList(fixes));
				
				m_installedOfferingOrFix.put(profile.getProfileId(), installedOfferingsFixes);
			}
			offeringOrFixesToPrepare.addAll(installedOfferingsFixes);
		}
		
		IStatus return_status = Status.OK_STATUS;
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		try{
			monitor.beginTask(Messages.ConDataCtxtUpdateVersionSelector_PrepareInstalledPkg, IProgressMonitor.UNKNOWN);
			
			// Zero-tick sub-monitors keep the parent's unknown-work display. A failed unload is
			// only logged and does not stop preparation.
			IStatus unloadStatus = Agent.getInstance().unloadAgentBundles(new SubProgressMonitor(monitor, 0));
			log.statusNotOK(unloadStatus);
			
			if (prepareAndResolve) {
				return_status = SharedUIUtils.prepareAndResolveOfferingsAndFixes(offeringOrFixesToPrepare, false, new SubProgressMonitor(monitor, 0));
			}
			else {
				return_status = SharedUIUtils.prepareOfferingsAndFixes(offeringOrFixesToPrepare.toArray(new IOfferingOrFix[offeringOrFixesToPrepare.size()]), new SubProgressMonitor(monitor, 0));
			}
			log.statusNotOK(return_status);
			// An error or cancel during preparation aborts construction with a CoreException
			// carrying that status; weaker statuses are logged and construction continues.
			if(StatusUtil.isErrorOrCancel(return_status)){
				throw new CoreException(return_status);
			}
	
			return_status = ConUtils.performLocationChecks(selectedProfiles, jobType);
			//no interactive for console
	        Map repLocationMsgMap = new HashMap();
	        ServiceRepositoryUtils.loadServiceRepositoriesIfPrefIsSet(repLocationMsgMap,
	        		Agent.getInstance().getRepositoryGroup(), installedOfferingSet.toArray(new IOffering[installedOfferingSet.size()]), 
	        		new SubProgressMonitor(monitor, 0));
		} finally{
			monitor.done();
		}
	}

	/**
	 * @return A list of IOffering already installed for the given profile
	 */
	public List<IOffering> getInstalledOfferings(IProfile profile){
		// Filters out fixes by type; the read-only result is built fresh on each call.
		List<IOfferingOrFix> installedOfferingOrFix= getInstalledOOF(profile);
		List<IOffering> return_result = new ArrayList<IOffering>();
		
		for(IOfferingOrFix offeringOrFix: installedOfferingOrFix){
			if(offeringOrFix instanceof IOffering)
				return_result.add((IOffering)offeringOrFix);
		}
		
		return Collections.unmodifiableList(return_result);
	}
	
	public List<IOfferingOrFix> getInstalledOOF(IProfile profile){
		// An unknown profile id gives the shared immutable empty list; otherwise a read-only view
		// of the cached list is returned.
		List list = m_installedOfferingOrFix.get(profile.getProfileId());
		if(list == null)
			return Collections.EMPTY_LIST;
		
		return Collections.unmodifiableList(list);
	}
	
}
