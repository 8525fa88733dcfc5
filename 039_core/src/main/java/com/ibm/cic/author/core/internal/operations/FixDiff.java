package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IShareableItem;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRevealFileLocations;
import com.ibm.cic.common.logging.Level;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

/** Compute the shareable items (SE's or SUF's) of a target that have no equivalent
 * among the shareable items of a base.
 */
public class FixDiff {
	private final Collection /*<IShareableItem>*/ fixSEsOrSUFs;
	private final Collection /*<IShareableItem>*/ baseSEsOrSUFs;
	private final Collection /*<IShareableItem>*/ targetSEsOrSUFs;
	private final ShareableItemSetEquivalent equivalentSEs;
	
	public static final Logger log = Logger.getLogger(FixDiff.class, CicAuthorCorePlugin.getDefault());
	public static final Logger dump_log = ShareableItemSetEquivalent.dump_log;
	
	
	/** Get a directory in which diagnostic dump files will be placed. 
	 * 
	 * @param repo
	 * @return the repository's temp dir, or null if the repository does not reveal file locations
	 */
	public static File getDumpDir(IRepository repo) {
		// Repositories that do not adapt to IRevealFileLocations have no dump directory, and null
		// is returned.
		IRevealFileLocations reveal = repo.getAdapter(IRevealFileLocations.class);
		if (reveal == null) {
			return null;
		}
	
		return reveal.getTempDir();
	}

	/**
	 * @param dumpDir directory for dump files
	 * @param baseSEsOrSUFs must not be null
	 * @param targetSEsOrSUFs must not be null
	 * @param fixSEs must not be null; receives the computed fix items
	 */
	private FixDiff(File dumpDir, Collection /*<IShareableItem*/ baseSEsOrSUFs, Collection /*<IShareableItem*/ targetSEsOrSUFs, Collection /*<IShareableItem*/ fixSEs) {
		// These checks run only when assertions are enabled.
		assert baseSEsOrSUFs != null;
		assert targetSEsOrSUFs != null;
		assert fixSEs != null;
		
		// Only the base items build the equivalence model, and each target item is later looked up
		// against it.
		this.equivalentSEs = ShareableItemSetEquivalent.createFromSICollection(baseSEsOrSUFs);
		equivalentSEs.setDumpDir(dumpDir);

		this.baseSEsOrSUFs = baseSEsOrSUFs;
		this.targetSEsOrSUFs = targetSEsOrSUFs;
		this.fixSEsOrSUFs = fixSEs;
	}

	/** Compute from base and target collections.
	 * @param dumpDir directory for dump files
	 * @param baseCollection base content; only SE's and SUF's are used
	 * @param targetCollection target content; only SE's and SUF's are used
	 * @param fixSEs receives the target items without an equivalent in the base
	 * @param monitor
	 */
	public static FixDiff computeFixSEsOrSUFS(File dumpDir, Collection /*<IShareableItem>*/ baseCollection, Collection /*<IShareableItem>*/ targetCollection, Collection /*<IShareableItem>*/ fixSEs, IProgressMonitor monitor) {
		// filter only SES or SUF's
		Collection /*<IShareableItem>*/ baseSEs = FilterCollectionUtil.filter(baseCollection, CreateFixUtil.COLLECTION_FILTER_SES_OR_SUFS);
		// Only base and target are filtered; fixSEs is filled as given, with target items only.
		Collection /*<IShareableItem>*/ targetSEs = FilterCollectionUtil.filter(targetCollection, CreateFixUtil.COLLECTION_FILTER_SES_OR_SUFS);
		
		FixDiff fix = new FixDiff(dumpDir, baseSEs, targetSEs, fixSEs);
		fix.computeFixSEsOrSUFs(monitor);
		return fix;
	}

	public ShareableItemSetEquivalent getEquivalentSEsOrSUFs() {
		return this.equivalentSEs;
	}
	

	/**
	 * Progress messages are logged at INFO level, and the per-item equivalent case only at debug.
	 */
	private static final int PROGRESS_LEVEL = Level.INFO;
	
	/** Iterate over all SE's in the target and compare to the base SE's.
	 * Each SE found that is not equivalent to a corresponding SE in the base is added to fixSEsOrSUFs.
	 */
	private void computeFixSEsOrSUFs(IProgressMonitor monitor) {
		log.log(PROGRESS_LEVEL, null, Messages.FixDiff_begin_computingFixSEsOrSUFs, new Object[] { baseSEsOrSUFs.size(), targetSEsOrSUFs.size() });

		// One work unit per target item, and every path through the loop reports exactly one.
		monitor.beginTask("", targetSEsOrSUFs.size()); //$NON-NLS-1$
		// iterate over target items and test if they are equivalent to the base items.
		// If not add them to list of changed SEORSUFs.
		for(Iterator iter = targetSEsOrSUFs.iterator(); iter.hasNext();) {
			IShareableItem targetSEorSUF = (IShareableItem) iter.next();

			// 1) look up candidates
			ShareableItemSetEquivalent.Candidates c = equivalentSEs.findCandidates(targetSEorSUF);
			
			// With no candidate at all, the item cannot match anything in the base and counts as
			// new.
			if (c.isEmpty()) {
				// no candidates found in equivalent SE model, which means it is new.
				log.log(PROGRESS_LEVEL, null, Messages.FixDiff_no_equivalent_candidates, new Object[] {targetSEorSUF});

				// item has no match to anything in the base.
				fixSEsOrSUFs.add(targetSEorSUF);
				monitor.worked(1);
				continue;
			}

			// 2) test the candidates for an equivalent one
			ShareableItemSetEquivalent.ShareableItemPair pairEquivalent = c.findEquivalentPair();

			// Candidates exist but none is equivalent, so the whole item goes into the fix instead
			// of just the part that differs.
			if (pairEquivalent == null) {
				// candidates exist and none of them are equivalent.
				log.log(PROGRESS_LEVEL, null, Messages.FixDiff_no_candidate_is_equivalent, new Object[] { targetSEorSUF, c.size() } );
				
				// the entire SE is considered changed.
				fixSEsOrSUFs.add(targetSEorSUF);
			} else {
				log.debug("Found equivalent pair {0} in {1} candidates: not including SE in fix.", new Object[] { pairEquivalent, c.size() }); //$NON-NLS-1$
			}
			monitor.worked(1);
		}
		
		log.log(PROGRESS_LEVEL, null, Messages.FixDiff_summary, new Object[] { baseSEsOrSUFs.size(), targetSEsOrSUFs.size(), fixSEsOrSUFs.size() });
	}

}
