/*
 * Gathers the SU fragments that apply to the shareable units found in a closure tree. collect
 * walks the root closure with a visitor that picks out every SUClosure, then fetches all fragments
 * from the search scope once. For each SU it keeps the fragments whose target id matches and whose
 * tolerance range includes the SU's version, and reduces repeats of one fragment id to the highest
 * version. Results build up in fFound, which maps each chosen fragment to the first SU closure
 * that claimed it. getIncludedFragments and getSUClosure read that map, so they only reflect
 * collect calls already made.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.tools.VersionHolder;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.selector.internal.exp.IClosure;
import com.ibm.cic.dev.core.selector.internal.exp.SUClosure;
import com.ibm.cic.dev.p2.internal.OpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.osgi.service.resolver.VersionRange;

public class SUFragmentCollector {
	
	private IClosure fClosure;
	/**
	 * Maps each chosen fragment to the SUClosure that claimed it first; entries persist across
	 * collect calls.
	 */
	private HashMap fFound;
	
	public SUFragmentCollector(IClosure root) {
		fClosure = root;
		fFound = new HashMap();
	}
	
	public IStatus collect(IAuthorRepositorySearch searchScope) {
		MultiStatus ms = OpUtils.newMultiStatus();
		SUCollector suVisitor = new SUCollector();
		fClosure.acceptVisitor(suVisitor);
		
		// With no SU closures in the tree, the repository is not queried and an empty status is
		// returned.
		if (suVisitor.SUClosures.size() > 0) {
			try {
				IAuthorSUFragment[] allFragments = searchScope.getAllSUFragments();
	
				Iterator iter = suVisitor.SUClosures.iterator();
				while (iter.hasNext()) {
					SUClosure su = (SUClosure)iter.next();
					findFragments(su, allFragments);
				}
			} catch (CoreException ce) {
				OpUtils.addToStatus(ms, ce.getStatus());
			}
		}
		
		return ms;
	}
	
	
	private IStatus findFragments(SUClosure su, IAuthorSUFragment[] search) {
		MultiStatus ms = OpUtils.newMultiStatus();
		IAuthorSU _su = (IAuthorSU)su.getContent();
		String id = _su.getId();

		// Groups the matching fragments for this SU only: fragment id to a VersionHolder with
		// every matching version of that id.
		HashMap found = new HashMap();
		
		for (int i = 0; i < search.length; ++i) {
			String tid = search[i].getTargetSUId();
			// A fragment qualifies only when its target id equals this SU's id exactly and its
			// tolerance includes the SU's version. For example, SU version 1.2 against a range
			// [1.0,2.0) is included.
			if (tid.equals(id)) {
				VersionRange suRange = search[i].getTargetSUTolerance();
				if (suRange.isIncluded(_su.getVersion())) {
					VersionHolder h = (VersionHolder)found.get(search[i].getId());
					if (h == null) {
						h = new VersionHolder();
						found.put(search[i].getId(), h);
					}
					h.addVersion(search[i]);
				}
			}
		}
	
		//
		//each fragment may be found multiple times, find the highest version of each
		//
		Iterator iter = found.values().iterator();
		while (iter.hasNext()) {
			VersionHolder h = (VersionHolder)iter.next();
			IAuthorSUFragment highest = (IAuthorSUFragment)h.getHighest();
			// If fragment f 1.0 and f 1.1 both target SU A, only 1.1 reaches this check. A
			// fragment already claimed by an earlier SU keeps that first claimant.
			if (fFound.get(highest) == null)
				fFound.put(highest, su);		
		}
		
		return ms;
	}
		
	public IAuthorSUFragment[] getIncludedFragments() {
		// Array length equals the key count; element order follows HashMap iteration and is not
		// defined.
		return (IAuthorSUFragment[])fFound.keySet().toArray(new IAuthorSUFragment[fFound.keySet().size()]);
	}
	
	/**
	 * Returns null for a fragment that collect did not select.
	 */
	public IClosure getSUClosure(IAuthorSUFragment frag) {		
		return (IClosure)fFound.get(frag);
	}

	/**
	 * The SU closures that took the fragment: the one that claimed it, or none.
	 */
	public SUClosure[] getSUClosures(IAuthorSUFragment frag) {
		SUClosure su = (SUClosure) fFound.get(frag);
		return su == null ? new SUClosure[0] : new SUClosure[] { su };
	}
	
	
	/**
	 * Records every SUClosure met during the walk; visit returns true for every closure, SU or
	 * not.
	 */
	private class SUCollector implements IClosure.IClosureVisitor {
		ArrayList SUClosures = new ArrayList();
		public boolean visit(IClosure closure) {
			if (closure instanceof SUClosure)
				SUClosures.add(closure);
			return true;
		}
	}
	
}
