/*
 * Closure for an SU fragment, which must resolve its target shareable unit before computing.
 * Construction marks every selector the fragment declares as selected in fState. The search-only
 * compute looks up the target SU by the fragment's target id and tolerance, using the wildcard
 * range when none is set. If no SU is found, it records an error and returns fStatus. Otherwise it
 * narrows a missing or wildcard tolerance to the found SU's exact version and hands off to the
 * inherited compute. CoreExceptions from the lookup or the computation are merged into fStatus.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class SuFragmentClosure extends IUOwningClosure {

	/**
	 * After this loop, isSelectorSelected answers true for each of the fragment's own selector
	 * ids.
	 */
	public SuFragmentClosure(IAuthorSUFragment content, Version imTarget, String qualifier) {
		super(content, imTarget, qualifier);
		IAuthorSelector[] sels = content.getSelectors();
		for (int i = 0; i < sels.length; i++) {
			fState.setSelected(sels[i].getId());
		}
	}
	
	/**
	 * The flag is set after the delegated constructor has run, so it takes no part in construction
	 * and only affects later compute calls.
	 */
	public SuFragmentClosure(IAuthorSUFragment content, Version imTarget, String qualifier, boolean updateVersionsAndTolerances) {
		this(content, imTarget, qualifier);
		updateContentVersionsAndTolerances = updateVersionsAndTolerances;
	}

	public IStatus compute(SUClosure targetSuC, IAuthorRepositorySearch search, IProgressMonitor monitor) {
		// targetSuC must hold an IAuthorSU, or this cast fails.
		IAuthorSU targetSu = (IAuthorSU) targetSuC.getContent();
		return compute(targetSu, search, monitor);
	}

	public IStatus compute(IAuthorSU targetSu, IAuthorRepositorySearch search, IProgressMonitor monitor) {
		IAuthorSUFragment fragment = (IAuthorSUFragment) fContent;
		// a missing or wildcard tolerance is narrowed to the target SU's version.
		VersionRange suTol = fragment.getTargetSUTolerance();
		// Example: target SU version 1.2.0 with a wildcard tolerance gives the range [1.2.0,
		// 1.2.0]. The range is written back to the fragment only when updating is enabled.
		if (suTol == null || suTol.equals(CoreNomenclature.WILDCARD_VERSION_RANGE)) {
			suTol = new VersionRange(targetSu.getVersion(), true, targetSu.getVersion(), true);
			if (updateContentVersionsAndTolerances) {
				fragment.setTargetSUTolerance(suTol);
			}
		}
		return super.compute(search, monitor);
	}

	@Override
	public IStatus compute(IAuthorRepositorySearch search, IProgressMonitor monitor) {
		IAuthorSUFragment fragment = (IAuthorSUFragment) fContent;
		// first check to see if there is a target su @ this tolerance.
		String suId = fragment.getTargetSUId();
		VersionRange suTol = fragment.getTargetSUTolerance();
		// A null tolerance is searched as the wildcard range; the fragment itself is left
		// unchanged here.
		if (suTol == null) {
			suTol = CoreNomenclature.WILDCARD_VERSION_RANGE;
		}
		try {
			// The lookup gets a NullProgressMonitor; the caller's monitor is used only by the
			// later compute.
			IAuthorSU targetSu = search.findShareableUnit(suId, suTol, null, new NullProgressMonitor());
			if (targetSu == null) {
				// Reports the missing target SU through addError and returns fStatus without
				// computing.
				addError(fragment, Messages.bind(Messages.SuFragmentClosure_errMissingTargetSu, suId, suTol.toString()));
				return fStatus;
			}

			return compute(targetSu, search, monitor);

		} catch (CoreException e) {
			// Failures are added to fStatus rather than propagated, so callers always receive a
			// status.
			fStatus.add(e.getStatus());
			return fStatus;
		}
	}

	@Override
	public SelectionState getSelectionState() {
		return fState;
	}
}
