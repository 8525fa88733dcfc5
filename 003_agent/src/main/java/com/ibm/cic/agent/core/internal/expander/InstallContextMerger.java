/*
 * Moves installable-unit pairs out of a parent install context tree and into child trees whose
 * context shares the parent's location. Eclipse pairs move when the configuration locations match,
 * and any other pair moves when the install locations match. The public entry point walks the
 * whole tree twice, depth-first. The first pass handles children that do not allow the eclipse
 * adaptor, and the second handles those that do. A moved pair is removed from the parent, so a
 * later child or a later pass cannot take it again.
 */
package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Moves IUs from parent install context trees into child contexts that share
 * the parent's configuration location (eclipse IUs) or install location
 * (native IUs).
 */
class InstallContextMerger {
	private static final Logger log = Logger.getLogger();
	
	private InstallContextMerger() {
		assert false : "no instances"; //$NON-NLS-1$
	}
	
	/**
	 * Merges into non-eclipse child contexts first, then into eclipse child contexts.
	 */
	public static void merge(InstallContextTree rootTree, IProgressMonitor monitor) {
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		
		//non-eclipse contexts
		merge(false, rootTree, pm.next());
		//eclipse contexts
		merge(true, rootTree, pm.next());
	}
	
	//merges children whose eclipse support equals wantEclipse, recursing into all subtrees
	private static void merge(boolean wantEclipse, InstallContextTree parentTree, IProgressMonitor monitor) {
		List<InstallContextTree> childTrees = parentTree.getSubTrees();
		// Each child gets two progress slots, one for its own merge and one for recursing into its
		// subtrees.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2 * childTrees.size());
		for (InstallContextTree childTree : childTrees) {
			InstallContext childContext = childTree.getInstallContext();
			if (childContext == null)
				continue;
			
			boolean allowsEclipse = childContext.allowsAdaptorType("eclipse"); //$NON-NLS-1$
			// A child that does not match this pass is not merged, but its subtrees are still
			// visited.
			if (wantEclipse == allowsEclipse)
				merge(parentTree, childTree, pm.next());
			//recursively depth-first
			merge(wantEclipse, childTree, pm.next());
		}
	}
	
	private static void merge(InstallContextTree parentTree, InstallContextTree childTree, IProgressMonitor monitor) {
		InstallContext parentContext = parentTree.getInstallContext();
		InstallContext childContext = childTree.getInstallContext();
		// Either side can opt out, so no pairs cross this parent-child edge.
		if (parentContext.doNotMerge() || childContext.doNotMerge())
			return;

		// For example, a child that allows "eclipse" and whose configLocation resolves to the
		// parent's path takes the parent's eclipse pairs.
		boolean mergeEclipse = childContext.allowsAdaptorType("eclipse") && locationMatches(childContext, parentContext, "configLocation"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean mergeNative = childContext.allowsAdaptorType("native") && locationMatches(childContext, parentContext, "installLocation"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!mergeEclipse && !mergeNative)
			return;
		
		parentTree.getProfile().getInstallRegistry().resolveIUs(monitor);
		InstallableUnitPair.List parentPairs = parentTree.getPairs();
		if (parentPairs.size() == 0)
			return;  //no point in including this subtree.
		
		InstallableUnitPair.List childPairs = childTree.getPairs();
		log.debug("Merging tree {0} into {1}", parentTree, childTree);  //$NON-NLS-1$
		for (Iterator<InstallableUnitPair> i = parentPairs.iterator(); i.hasNext(); ) {
			InstallableUnitPair pair = i.next();
			
			boolean isEclipsePair = pair.getAdapterId().equals("eclipse"); //$NON-NLS-1$
			// Any adapter id other than "eclipse" counts as native. An "eclipse" pair moves only
			// if mergeEclipse is set, and any other pair moves only if mergeNative is set.
			if (!(mergeNative && !isEclipsePair || mergeEclipse && isEclipsePair))
				continue;
				
			IInstallableUnit to = pair.getTo();
			if (to != null) {
				// When the child already holds a to-unit under the same id, that unit is returned.
				// An equal unit is logged as a duplicate, and a different one as a version
				// conflict.
				IInstallableUnit prevTo = childPairs.addTo(to);
				if (prevTo != null) {
					if (to.equals(prevTo))
						log.warning(Messages.AgentSelectorExpander_Duplicate_Conflict, childTree.getId(), pair.getQualifiedId(), prevTo.getVersion());
					else
						log.warning(Messages.AgentSelectorExpander_Merge_Conflict, childTree.getId(), pair.getQualifiedId(), prevTo.getVersion(), to.getVersion());
				}
			}
			
			IInstallableUnit from = pair.getFrom();
			if (from != null) {
				IInstallableUnit prevFrom = childPairs.addFrom(from);
				assert prevFrom == null : prevFrom;
			}
			
			log.debug("Merged IU: {0}", childPairs.get(pair.getQualifiedId())); //$NON-NLS-1$
			// Removing through the iterator lets the parent list shrink while it is being walked.
			i.remove();
		}
	}
	
	private static boolean locationMatches(InstallContext context, InstallContext parentContext, String property) {
		String contextProperty = context.getProperty(property);
		String parentProperty = parentContext.getProperty(property);
		if (Util.equals(contextProperty, parentProperty))
			return true;
		
		// A parent with no such property matches only when it is the root context.
		if (parentProperty == null)
			return parentContext.isRootContext();
		
		if (contextProperty == null)
			return false;

		// Comparing canonical paths lets two spellings of the same directory match. An I/O failure
		// counts as no match.
		try {
			return new File(contextProperty).getCanonicalPath().equals(new File(parentProperty).getCanonicalPath());
		} catch (IOException e) {
			return false;
		}
	}
}
