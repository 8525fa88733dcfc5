/*
 * Warns when pending update jobs would remove fixes for problems that the installed packages
 * resolve today. The installed state is read into two maps keyed by resolved problem: one lists
 * every installed offering or fix that resolves it, and the other lists the installed offerings
 * that resolve it directly or through one of their fixes. The resulting packages are then computed
 * from the jobs. For each problem that is no longer resolved, each owning offering that opts into
 * the warning collects one message per package that resolved it. The messages are sorted per
 * offering and returned as WARNING entries of one multi-status.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IProblemResolved;
import com.ibm.cic.common.core.model.IProblemsResolved;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AgentRegressingUpdateWarningUtil {

	/**
	 * Appends each package to the list of every problem it resolves, creating the list on first
	 * use; only the first entry of a package's problems-resolved list is read, and a package with
	 * an empty list adds nothing.
	 */
	private static void storeProblemsToMap(IOfferingOrFix []packages, HashMap problemsMap) {
		for (IOfferingOrFix p : packages) {
			List<IProblemsResolved> problemsResolvedList = p.getProblemsResolvedList();
			if (problemsResolvedList.size() > 0) {
				IProblemsResolved problems = problemsResolvedList.get(0);			
				List<IProblemResolved> problemsList = problems.getProblems();
				for (IProblemResolved problemResolved : problemsList) {
					List packagesList = (List) problemsMap.get(problemResolved);
					if (packagesList == null) {
						packagesList = new ArrayList();
						problemsMap.put(problemResolved, packagesList);
					}
					packagesList.add(p);
				}
			}
		}
	}

	private static HashMap getProblemsInstalledInPackages(Agent agent, Profile profile) {
		HashMap problemsMap = new HashMap();
		
		// Installed offerings
		storeProblemsToMap(agent.getInstalledOfferings(profile), problemsMap);

		// Installed fixes
		storeProblemsToMap(agent.getInstalledFixes(profile), problemsMap);
		
		return problemsMap;
	}
	
	/**
	 * Unlike the method above, a fix's problems are credited to the offering the fix is installed
	 * under, and the contains check keeps that offering listed once per problem even when several
	 * of its fixes resolve it.
	 */
	private static HashMap getProblemsUnderOfferings(Agent agent, Profile profile) {
		HashMap problemsMap = new HashMap();

		// Installed offerings
		storeProblemsToMap(agent.getInstalledOfferings(profile), problemsMap);

		// Installed fixes under offerings
		for (IOffering installedOffering : agent
				.getInstalledOfferings(profile)) {
			for (IFix fix : agent.getInstalledFixes(profile, installedOffering)) {
				List problemsResolvedList = fix.getProblemsResolvedList();
				if (problemsResolvedList.size() > 0) {
					IProblemsResolved problems = (IProblemsResolved) problemsResolvedList.get(0);
					List<IProblemResolved> problemsList = problems.getProblems();
					for (IProblemResolved problemResolved : problemsList) {
						List packagesList = (List) problemsMap
								.get(problemResolved);
						if (packagesList == null) {
							packagesList = new ArrayList();
							problemsMap.put(problemResolved, packagesList);
						}
                        if (!packagesList.contains(installedOffering)) {
                            packagesList.add(installedOffering);
    					}
					}
				}
			}
		}
		return problemsMap;
	}

	/**
	 * Flattens the first problems-resolved entry of each package into one set, so only membership
	 * matters afterwards.
	 */
	private static Set getProblems(List<IOfferingOrFix> packages) {
		Set problemsSet = new HashSet();

		for (IOfferingOrFix offeringOrFix : packages) {
			List problemsResolvedList = offeringOrFix.getProblemsResolvedList();
			if (problemsResolvedList.size() > 0) {
				IProblemsResolved problems = (IProblemsResolved) problemsResolvedList.get(0);
				List<IProblemResolved> pList = problems.getProblems();
				for (IProblemResolved problemResolved : pList) {
					problemsSet.add(problemResolved);
				}				
			}
		}
		return problemsSet;
	}

	/**
	 * Keeps only offerings, never fixes, whose offering property enables the regressing-update
	 * warning.
	 */
	private static List getEnabledRegressingUpdateWarningOfferings(List packages) {
		List offeringsList = new ArrayList();
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i) instanceof IOffering) {
				IOffering offering = (IOffering) packages.get(i);
				if (OfferingProperty.enableRegressingUpdateWarning(offering)) {
					offeringsList.add(offering);
				}
			}
		}

		return offeringsList;
	}
	
	/**
	 * Matches by identity id alone, so an installed offering is found even when the list holds a
	 * different version of it; returns null when nothing matches.
	 */
	private static IOffering findOffering(List<IOffering> offerings, String offeringId) {
		for (IOffering offering : offerings) {
			if (offering.getIdentity().getId().equals(offeringId)) {
				return offering;
			}
		}
		return null;
	}

	private static boolean hasUpdateJob(AgentJob [] jobs) {
		for (AgentJob job : jobs) {
			if (job.isUpdate()) {
				return true;
			}
		}
		return false;
	}
	
	private static String getWarning(IProblemResolved problem, IOfferingOrFix offeringOrFix, boolean showInternalVersion) {
		if (offeringOrFix instanceof IOffering) {
			return NLS
					.bind(Messages.Director_removedProblemInOffering, 
						problem.getDisplayId(),
						OfferingUtil.getOfferingOrFixLabel(offeringOrFix, showInternalVersion));
				
		} else {
			return NLS
					.bind(Messages.Director_removedProblemInPackage,  
							problem.getDisplayId(), offeringOrFix.getName());
		}
	}
	
	/**
	 * Returns an empty multi-status when no job is an update; otherwise adds one WARNING child per
	 * offering that loses at least one resolved problem.
	 */
	public static IStatus checkRegressingUpdateWarning(Agent agent, AgentJob[] jobs, boolean showPackageGroupName, boolean showInternalVersion) {
		CicMultiStatus warning = Statuses.ST.createMultiStatus();
		if (!hasUpdateJob(jobs)) {
			return warning;
		}
		
		// hasUpdateJob returned true, so jobs has at least one element; only the first job's
		// profile is examined.
		Profile profile = jobs[0].getProfile();

		HashMap<IProblemResolved, List> problemsInPackagesBeforeUpdate = getProblemsInstalledInPackages(
				agent, profile);
	
		HashMap<IProblemResolved, List> problemsUnderOfferingsBeforeUpdate = getProblemsUnderOfferings(
				agent, profile);

		List <IOfferingOrFix> expectedPackages = new ArrayList<IOfferingOrFix>();
		// Fills expectedPackages with the offerings and fixes the profile would hold after all
		// jobs run; the list of changes is not used.
		AgentUtil.getResultingOfferingsAndFixesAndChanges(profile, jobs, false, expectedPackages, new ArrayList<>());
				
		Set problemsAfterUpdate = getProblems(expectedPackages);
		
		List <IOffering> offeringsEnabledWarning = getEnabledRegressingUpdateWarningOfferings(expectedPackages);
		HashMap<IOffering, List> warningsMap = new HashMap<IOffering, List>();
		for (Map.Entry<IProblemResolved, List> entry : problemsUnderOfferingsBeforeUpdate.entrySet()) {
			IProblemResolved problem = entry.getKey();
			// A problem still resolved by some resulting package is not a regression, so it
			// produces no warning.
			if (problemsAfterUpdate.contains(problem)) {
				continue;
			}
			List <IOffering> offerings = entry.getValue();
			for (IOffering offering : offerings) {
				// The installed offering is looked up by id among the resulting offerings, so a
				// warning is filed under the post-update offering object, and only if that object
				// enables the warning.
				IOffering offeringEnabledWarning = findOffering(offeringsEnabledWarning, offering.getIdentity().getId());
				if (offeringEnabledWarning == null) {
					continue;
				}
				
				// Each installed package that resolved the lost problem yields its own message, so
				// a problem resolved by both an offering and a fix produces two lines.
				List<IOfferingOrFix> packages =  problemsInPackagesBeforeUpdate.get(problem);
				for (IOfferingOrFix p : packages) {
					List warningsList = warningsMap.get(offeringEnabledWarning);
					if (warningsList == null) {
						warningsList = new ArrayList();
						warningsMap.put(offeringEnabledWarning, warningsList);
					} 
					warningsList.add(getWarning(problem, p, showInternalVersion));
				}
			}
		}
		
	  
		Collator collator = Collator.getInstance();

		for (Iterator<Map.Entry<IOffering, List>> i = warningsMap.entrySet().iterator(); i.hasNext();) {
			Map.Entry<IOffering, List> entry = i.next();
			IOffering offering = entry.getKey();
			List <String>warningList = entry.getValue();
			// Initial capacity assumes about 350 characters of header plus 100 per warning, for
			// example 650 for three warnings.
			StringBuffer sb = new StringBuffer(350 + (100 * warningList.size()));
            if (showPackageGroupName) {
                sb.append(NLS
                    .bind(Messages.Director_problemsWillBeRemovedWithPackageGroup, new Object[] {
                            offering.getName(), profile.getProfileId(), OfferingUtil.getOfferingOrFixVersion(offering, showInternalVersion) }));
            } else {
                sb
                    .append(NLS
                        .bind(Messages.Director_problemsWillBeRemoved, offering.getName(), OfferingUtil.getOfferingOrFixVersion(offering, showInternalVersion)));
            }
	        // Collation keys give a locale-aware order for the messages, which are then appended
	        // in that order with no separator added between them.
	        CollationKey keys[] = new CollationKey[warningList.size()];
	        for (int j = 0; j < warningList.size(); j++) {
	        	keys[j] = collator.getCollationKey(warningList.get(j));
	        	
	        }
	        Arrays.sort(keys);
	        for (CollationKey key : keys) {
	    		sb.append(key.getSourceString());
	        }
	        
		    // A newline goes after every offering's text except the last one the iterator returns.
		    if (i.hasNext()) sb.append("\n"); //$NON-NLS-1$;
			warning.add(new Status(IStatus.WARNING, Agent.PI_AGENT, sb.toString()));
		}
		
		return warning;
	}
}
