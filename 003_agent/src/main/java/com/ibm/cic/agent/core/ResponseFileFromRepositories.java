/*
 * Gathers the offerings and fixes of the given repositories, keeping only the highest version of
 * each identity, and then writes the response file through the inherited builder calls. Each
 * repository's location is handed to rfb before its packages are read. Each kept offering gets a
 * new profile, which is declared before the offering is installed, and then its matching fixes are
 * installed.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * Builds a response file that installs the packages found in the given repositories: the latest
 * version of each offering, each into the package group an install would create for it, with its
 * default features and the latest version of each of its fixes.
 */
public class ResponseFileFromRepositories extends ResponseFileGenerator {

	private final Collection<IRepository> repositories;

	public ResponseFileFromRepositories(Collection<IRepository> repositories) {
		this.repositories = repositories;
	}

	@Override
	protected void doGenerate() {
		// Keyed by identity so that a package found in several repositories counts once; the
		// insertion order is the order in which profiles are written below.
		Map<IIdentity, IOffering> offerings = new LinkedHashMap<IIdentity, IOffering>();
		Map<IIdentity, IFix> fixes = new LinkedHashMap<IIdentity, IFix>();
		for (IRepository repository : repositories) {
			rfb.repository(repository.getLocation());
			for (Object o : filterPackages(toOfferings(repository.getAllOfferings(null)))) {
				IOffering offering = (IOffering) o;
				IOffering known = offerings.get(offering.getIdentity());
				// Only a strictly higher version replaces the kept one: with 1.0 in the first
				// repository and 2.0 in the second, 2.0 is kept; with 1.0 in both, the first one
				// stays.
				if (known == null || known.getVersion().compareTo(offering.getVersion()) < 0)
					offerings.put(offering.getIdentity(), offering);
			}
			for (Object o : filterPackages(toFixes(repository.getAllFixes(null)))) {
				IFix fix = (IFix) o;
				IFix known = fixes.get(fix.getIdentity());
				if (known == null || known.getVersion().compareTo(fix.getVersion()) < 0)
					fixes.put(fix.getIdentity(), fix);
			}
		}

		// True when two or more distinct offering identities were found.
		boolean multiProfile = offerings.size() > 1;
		for (IOffering offering : offerings.values()) {
			Profile p = Profile.makeNewProfileForOffering(offering);
			profile(p.getProfileId(), p.getInstallLocation(), multiProfile, Collections.singletonList(offering));
			// The cast selects the overload that takes a String.
			install(offering, (String) null);
			// A fix is written only under the offering its getOfferingId matches, so fixes for
			// offerings that were not kept are never installed here.
			for (Iterator<IFix> it = fixes.values().iterator(); it.hasNext();) {
				IFix fix = it.next();
				if (offering.getIdentity().equals(fix.getOfferingId())) {
					install(fix);
					// Removing each written fix means no fix is installed twice, and later
					// offerings scan a smaller map.
					it.remove();
				}
			}
		}
	}

	private static List<IOffering> toOfferings(List list) {
		List<IOffering> result = new ArrayList<IOffering>(list.size());
		for (Object o : list)
			result.add((IOffering) o);
		return result;
	}

	private static List<IFix> toFixes(List list) {
		List<IFix> result = new ArrayList<IFix>(list.size());
		for (Object o : list)
			result.add((IFix) o);
		return result;
	}

	@Override
	protected IStatus missingPackageError(String idv) {
		return Statuses.ERROR.get(Messages.AbstractCommand_Cannot_Find_Offering_Or_Fix, new Object[] { idv });
	}

	@Override
	protected IStatus nothingIncludedError() {
		return Statuses.ERROR.get(Messages.ResponseFileFromRepositories_No_Packages_Found);
	}
}
