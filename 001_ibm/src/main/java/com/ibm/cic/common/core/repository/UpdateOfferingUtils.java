package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

/**
 * Defines useful functions for working with updates.
 */
public class UpdateOfferingUtils {

	/**
	 * Method getAllOfferingsAndTheirUpdates.
	 * 
	 * @return List
	 * @param rep
	 *            IRepository
	 * @param recursive
	 *            boolean
	 * @param progressMonitor
	 *            IProgressMonitor
	 */
	public static List getAllOfferingsAndTheirUpdates(IRepository rep, boolean recursive, IProgressMonitor progressMonitor) {
		// Base offerings come first in the result, followed by their updates, so callers see each
		// base before anything that updates it.
		List return_value = new ArrayList();

		// do all base installable units
		List ofs = rep.getAllOfferings(progressMonitor);
		return_value.addAll(ofs);
		Iterator iterator = ofs.iterator();
		while (iterator.hasNext()) {
			IOffering offering = (IOffering) iterator.next();
			// Updates are looked up against each base's own identity and version, so several
			// versions of one offering each bring in their own updates.
			getAllUpdates(rep, return_value, offering.getIdentity(), offering.getVersion(), recursive, progressMonitor);

		}

		return return_value;
	}

	/**
	 * Method findAllOfferingsAndTheirUpdates.
	 * 
	 * @param rep
	 *            IRepository
	 * @param offeringId
	 *            IIdentity
	 * @param offeringVestion
	 *            Version
	 * @param recursive
	 *            boolean
	 * @param progressMonitor
	 *            IProgressMonitor
	 * @return List
	 */
	public static List findAllOfferingsAndTheirUpdates(IRepository rep, IIdentity offeringId, Version offeringVestion, boolean recursive,
			IProgressMonitor progressMonitor) {
		List return_value = new ArrayList();

		// Updates of the requested id and version are added before the base offerings, so the
		// result is not in base-first order.
		getAllUpdates(rep, return_value, offeringId, offeringVestion, recursive, progressMonitor);

		// do base offering units
		Collection ofs = RepositoryUtils.findOfferings(rep, offeringId, progressMonitor);
		return_value.addAll(ofs);
		Iterator iterator = ofs.iterator();
		while (iterator.hasNext()) {
			IOffering offering = (IOffering) iterator.next();
			getAllUpdates(rep, return_value, offering.getIdentity(), offering.getVersion(), recursive, progressMonitor);

		}

		return return_value;
	}

	public static void getAllUpdates(IRepository rep, List return_value, IIdentity offeringId, Version offeringVersion, boolean recursive,
			IProgressMonitor progressMonitor) {
		List updates = rep.getAllUpdates(offeringId, offeringVersion, progressMonitor);
		Iterator iterator = updates.iterator();
		while (iterator.hasNext()) {
			IOffering update = (IOffering) iterator.next();
			// Duplicates are checked by List.contains, which uses equals and makes each lookup
			// linear in the list size.
			if (!return_value.contains(update)) {
				// It is possible to have updated that are updates to the updates,
				// so make sure they are not already in the list.
				return_value.add(update);
				// Recursion stops at updates already collected, so a cycle of updates cannot loop
				// forever.
				if (recursive)
					getAllUpdates(rep, return_value, update.getIdentity(), update.getVersion(), recursive, progressMonitor);
			}
		}
	}

	/**
	 * Method findOfferingOrUpdate.
	 * 
	 * @param rep
	 *            IRepository
	 * @param id
	 *            IIdentity
	 * @param version
	 *            Version
	 * @param progressMonitor
	 *            IProgressMonitor
	 * @return IOffering
	 */
	public static IOffering findOfferingOrUpdate(IRepository rep, IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// A base offering wins over an update that has the same id and version.
		IOffering return_value = rep.findOffering(id, version, progressMonitor);
		if (return_value == null)
			return_value = rep.findUpdate(id, version, progressMonitor);
		return return_value;
	}

	/**
	 * Method isUpdate.
	 * 
	 * @param offering
	 *            IContent
	 * @return boolean
	 */
	public static IOfferingOrFix findOfferingOrUpdateOrFix(IRepository rep, IIdentity id, Version version, IProgressMonitor progressMonitor) {
		// Offerings and updates win over a fix of the same id and version.
		IOfferingOrFix return_value = findOfferingOrUpdate(rep, id, version, progressMonitor);
		if (return_value == null)
			return_value = rep.findFix(id, version, progressMonitor);
		return return_value;
	}

	/**
	 * All offerings with their updates (recursively), then all fixes.
	 */
	public static List getAllOfferingsUpdatesAndFixes(IRepository rep, IProgressMonitor progressMonitor) {
		return getAllOfferingsUpdatesAndFixes(true, rep, progressMonitor);
	}

	/**
	 * All offerings with their updates (recursively or not), then all fixes.
	 */
	public static List getAllOfferingsUpdatesAndFixes(boolean recursive, IRepository rep, IProgressMonitor progressMonitor) {
		List return_value = getAllOfferingsAndTheirUpdates(rep, recursive, progressMonitor);
		return_value.addAll(rep.getAllFixes(progressMonitor));
		return return_value;
	}

	/**
	 * A sync offering is an update of the same version as its base offering: it brings the base
	 * up to date without changing its version.
	 */
	public static boolean isSync(IOffering offering) {
		if (!isUpdate(offering))
			return false;
		Version baseVersion = getBaseOfferingVersionObject(offering);
		return baseVersion != null && baseVersion.equals(offering.getVersion());
	}

	public static boolean isUpdate(IContent offering) {
		if (offering instanceof IOfferingReference)
			return ((IOfferingReference) offering).isUpdate();
		return false;
	}

	/**
	 * Method unsetUpdate.
	 * 
	 * @param offering
	 *            IOffering
	 */
	public static void unsetUpdate(IOffering offering) {
		if (offering instanceof IOfferingReference) {
			IOfferingReference offeringRef = (IOfferingReference) offering;
			offeringRef.unsetUpdate();
		}
	}

	/**
	 * Only IOfferingReference instances are changed; any other offering is silently left as it
	 * was.
	 */
	public static void setUpdate(IOffering offering, IOffering baseOffering) {
		if (offering instanceof IOfferingReference) {
			IOfferingReference offeringRef = (IOfferingReference) offering;
			String baseOfferingVersion = baseOffering.getVersion().toString();
			Information information = baseOffering.getInformation();
			// When the base has no Information or no display version, the plain OSGi version
			// string is used, so the display version is never null here.
			String baseOfferingDisplayVersion = information != null ? information.getVersion() : null;
			if(baseOfferingDisplayVersion == null) {
				baseOfferingDisplayVersion = baseOfferingVersion;
			}
			// The id stored here is taken from the update itself, not from baseOffering.
			offeringRef.setBaseOfferingId(offering.getIdentity().getId());
			offeringRef.setBaseOfferingVersion(baseOfferingVersion);
			offeringRef.setBaseOfferingDispalayVersion(baseOfferingDisplayVersion);
		}
	}

	public static String getBaseOfferingDisplayVersion(IOffering offering) {
		if(offering instanceof IOfferingReference) {
			return ((IOfferingReference)offering).getBaseOfferingDisplayVersion();
		}
		return null;
	}

	public static String getBaseOfferingVersion(IOffering offering) {
		if(offering instanceof IOfferingReference) {
			return ((IOfferingReference)offering).getBaseOfferingVersion();
		}
		return null;
	}
	
	public static Version getBaseOfferingVersionObject(IOffering offering) {
		String version = getBaseOfferingVersion(offering);
		// The stored string is parsed with the OSGi Version constructor, which throws
		// IllegalArgumentException if the text is malformed.
		return version != null ? new Version(version) : null;
	}

	public static String getBaseOfferingId(IOffering offering) {
		if(offering instanceof IOfferingReference) {
			return ((IOfferingReference)offering).getBaseOfferingId();
		}
		return null;
	}

	public static void setBaseOfferingId(IOffering offering, String id) {
		if(offering instanceof IOfferingReference) {
			((IOfferingReference)offering).setBaseOfferingId(id);
		}
	}
	
	public static IIdentity getBaseOfferingIdObject(IOffering offering) {
		String id = getBaseOfferingId(offering);
		return id != null ? new SimpleIdentity(id) : null;
	}

	/**
	 * @return whether candidate is the offering that update (an update offering) updates: its id and version
	 */
	public static boolean isBaseOffering(IOfferingOrFix candidate, IOffering update) {
		if (!(candidate instanceof IOffering) || !isUpdate(update))
			return false;
		IIdentity id = getBaseOfferingIdObject(update);
		Version ver = getBaseOfferingVersionObject(update);
		return id != null && ver != null && id.equals(candidate.getIdentity()) && ver.equals(candidate.getVersion());
	}

	public static IOffering getBaseOffering(IOffering update, IRepository repo, IProgressMonitor monitor) {
		// Non-updates return null before any lookup, so the id and version passed below are taken
		// only from update references.
		if (!isUpdate(update))
			return null;
		IIdentity id = getBaseOfferingIdObject(update);
		Version ver = getBaseOfferingVersionObject(update);
		return findOfferingOrUpdate(repo, id, ver, monitor); 
	}
}
