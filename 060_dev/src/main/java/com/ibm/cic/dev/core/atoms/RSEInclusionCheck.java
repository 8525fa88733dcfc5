/*
 * Checks a repository's offerings for required shareable entities that no selected shareable
 * entity satisfies. execute resolves each offering through its content repository. For offerings
 * that resolve OK, checkOffering collects the features under the feature group, expands their
 * selectors against the main assembly, and records each required entity with no candidate inside
 * its version tolerance. Findings accumulate in fMissingRSEs across offerings and across calls,
 * since nothing clears it. They can be read afterwards as entries or as ERROR statuses.
 */
package com.ibm.cic.dev.core.atoms;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.utils.SelectorContext;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.dev.core.internal.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class RSEInclusionCheck {

	/**
	 * Scratch list of the current offering's features, filled by walkFeatureGroup.
	 */
	private ArrayList fFeatures;
	private IRepository fRepo;
	private ArrayList fMissingRSEs;

	/**
	 * One finding: the offering, the assembly that was passed as its main assembly, and the
	 * required entity left unsatisfied.
	 */
	public class MissingRSEEntry {
		public IOffering Offering;
		public IAssembly MainAssembly;
		public IRequiredShareableEntity RequiredEntity;

		public MissingRSEEntry(IOffering off, IAssembly assem,
				IRequiredShareableEntity rse) {
			this.Offering = off;
			this.MainAssembly = assem;
			this.RequiredEntity = rse;
		}
	}

	/**
	 * Creates a check of the required shareable entities of the offerings in
	 * a repository.
	 * 
	 * @param repo
	 *            repository to look at.
	 */
	public RSEInclusionCheck(IRepository repo) {
		fFeatures = new ArrayList();
		fMissingRSEs = new ArrayList();
		fRepo = repo;
	}

	/**
	 * Asserts that the repository is non-null and replaces a null monitor with a no-op one. The
	 * task is sized at one unit per offering, and the monitor is passed to each resolve.
	 */
	public void execute(IProgressMonitor monitor) {
		Assert.isNotNull(fRepo, "Repository was null");//$NON-NLS-1$
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// Offerings are fetched with a separate no-op monitor, so this step reports nothing to the
		// caller's monitor.
		List offs = fRepo.getAllOfferings(new NullProgressMonitor());

		monitor.beginTask(Messages.RSEInclusionCheck_start_status, offs.size());
		Iterator iter = offs.iterator();
		while (iter.hasNext()) {
			IOffering offering = (IOffering) iter.next();
			IContentRepository contentRepo = fRepo
					.getContentRepository(offering);
			// An offering with no content repository, or whose resolve status is not OK, is
			// skipped and adds no entries.
			if (contentRepo != null) {
				IStatus stat = contentRepo.resolve(offering, monitor);
				if (stat.isOK()) {
					checkOffering(offering, offering.getAssembly());
				}
			}
		}
	}

	private void checkOffering(IOffering offering, IAssembly mainAssem) {
		if (isExtensionOffering(offering)) {
			// extension offerings are not checked
			return;
		}

		// Clearing is required because walkFeatureGroup only appends. Without it, features from
		// earlier offerings would leak into this one.
		fFeatures.clear();// pre loop set up
		// collect all the selector ids from the important places
		IFeatureGroup group = offering.getFeatureGroup();
		walkFeatureGroup(group);
		Iterator iter = fFeatures.iterator();
		// The LinkedHashSet keeps the selectors in first-seen order and drops repeats. Features
		// without a selector contribute nothing.
		LinkedHashSet set = new LinkedHashSet();
		while (iter.hasNext()) { // feature iteration
			IFeature feature = (IFeature) iter.next();
			IContentSelector sel = feature.getSelector();
			if (sel != null) { // basic selector has to be not null
				set.add(sel);// dont care about duplicates
			}
		}
		SelectorContext context = new SelectorContext(mainAssem, set);
		// Expand the selectors to get the results.
		SelectorExpander expander = new SelectorExpander(mainAssem, set);
		IStatus statz = expander.expand(context, null);
		// Only ERROR severity stops the check, and an offering stopped here adds no entries.
		// Warnings still go on to the comparison below.
		if (statz.getSeverity() == IStatus.ERROR) {
			return;
		}
		SelectorExpander.ShareableEntityMap map = expander.getShareableEntityMap();
		Collection rses = map.getRequiredShareableEntities();
		Iterator rseIter = rses.iterator();
		while (rseIter.hasNext()) {
			IRequiredShareableEntity rse = (IRequiredShareableEntity) rseIter
					.next();
			// A required entity is satisfied if any candidate with the same shareable id has a
			// version inside its tolerance. If no candidate exists, or every candidate's version
			// falls outside the tolerance, found stays false and an entry is recorded.
			Collection ses = map.getAll(rse.getShareableId());
			Iterator seIter = ses.iterator();
			boolean found = false;
			while (seIter.hasNext()) {
				SelectorExpander.ShareableEntityAndSelection seAndSel = (SelectorExpander.ShareableEntityAndSelection) seIter
						.next();
				IShareableEntity se = seAndSel.getSE();
				if (rse.getTolerance().isIncluded(se.getVersion())) {
					// found one that fits tolerance
					found = true;
					break;
				}
			}
			if (!found) {
				fMissingRSEs.add(new MissingRSEEntry(offering, mainAssem, rse));
			}
		}
	}

	/**
	 * Walks depth-first in child order, recursing into nested groups and appending features to
	 * fFeatures. Other child types are ignored, and a null group adds nothing.
	 */
	private void walkFeatureGroup(IFeatureGroup group) {
		if (group == null) {
			return;
		}
		List children = group.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof IFeatureGroup) {
				walkFeatureGroup((IFeatureGroup) child);
			} else if (child instanceof IFeature) {
				fFeatures.add(child);
			}
		}
	}

	/**
	 * Rebuilds one ERROR status per recorded entry on each call. The message names the required
	 * id, tolerance, offering id and version, then adds a carriage return.
	 */
	public IStatus[] getErrorStatusArray() {
		Iterator iter = fMissingRSEs.iterator();
		ArrayList stats = new ArrayList();
		while (iter.hasNext()) {
			MissingRSEEntry entry = (MissingRSEEntry) iter.next();
			StringBuffer msg = new StringBuffer(Messages.bind(
					Messages.RSEInclusionCheck_err_missing_RSE, new Object[] {
							entry.RequiredEntity.getShareableId().getId(),
							entry.RequiredEntity.getTolerance().toString(),
							entry.Offering.getIdentity().getId(),
							entry.Offering.getVersion().toString() }));
			msg.append('\r');
			// add the shareable entity containing the selector and its location
			IContentSelector owningSelector = entry.RequiredEntity
					.getContainingSelector();
			// When the required entity's containing selector belongs to a shareable entity, the
			// message is wrapped with that entity's id. Its location is then appended after a
			// space when present.
			if (owningSelector != null) {
				IShareableEntity se = owningSelector.getShareableEntity();
				if (se != null) {
					msg = new StringBuffer(
							Messages.bind(
									Messages.RSEInclusionCheck_err_part_in_se,
									msg.toString(), se.getIdentity().getId()));
					ICicLocation loc = se.getLocation();
					if (loc != null) {
						String path = loc.toString();
						msg.append(" "); //$NON-NLS-1$
						msg.append(path);
					}
				}
			}
			IStatus err = new Status(IStatus.ERROR,
					"com.ibm.cic.dev.core", msg.toString()); //$NON-NLS-1$
			stats.add(err);
		}
		IStatus[] ret = new IStatus[stats.size()];
		ret = (IStatus[]) stats.toArray(ret);
		stats.clear();
		stats = null;
		return ret;
	}

	/**
	 * Returns a new array of every entry found so far, in the order it was recorded.
	 */
	public MissingRSEEntry[] getMissingRequiredShareableEntities() {
		MissingRSEEntry[] ret = new MissingRSEEntry[fMissingRSEs.size()];
		ret = (MissingRSEEntry[]) fMissingRSEs.toArray(ret);
		return ret;
	}

	/**
	 * An offering counts as an extension when its properties lack a "default.profile" key.
	 */
	private boolean isExtensionOffering(IOffering offering) {
		LinkedProperties props = offering.getProperties();
		return (!props.containsKey("default.profile")); //$NON-NLS-1$
	}
}
