package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorInternalSelection;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * A closure whose content declares selectors: it holds the selection state, evaluates selection
 * expressions against it, and selects along the internal selections of each selected selector.
 */
public abstract class SelectorBasedClosure extends AbstractClosure {

	/** The selection state the content's expressions are evaluated against. */
	protected SelectionState fState;

	/** The selectors the content declares. */
	protected IAuthorSelector[] fAvailable;

	protected RawExpressionEvaluator fEvaluator;

	/** Whether resolved versions and tolerances are written back into the model. */
	protected boolean updateContentVersionsAndTolerances = true;

	private SUClosure fTargetSuClosure;

	public SelectorBasedClosure(IAuthorContent content, Version imTarget) {
		super(content, imTarget);
		fState = new SelectionState(imTarget);
		if (content instanceof IAuthorShareableEntity)
			fAvailable = ((IAuthorShareableEntity) content).getSelectors();
		else if (content instanceof IAuthorSUFragment)
			fAvailable = ((IAuthorSUFragment) content).getSelectors();
		else
			fAvailable = new IAuthorSelector[0];
		fState.setAllSelectors(fAvailable);
		fEvaluator = new RawExpressionEvaluator();
	}

	/**
	 * The selector pass: the declared selectors must be unique, and each selected one selects the
	 * selectors its internal selections name.
	 */
	public IStatus compute(IAuthorRepositorySearch search, IProgressMonitor monitor) {
		monitor.beginTask(Messages.bind(Messages.SelectorBasedClosure_computing, fContent.getDisplayString()), 1);
		try {
			checkUnique(ClosureUtils.toUnique(fAvailable));
			for (int i = 0; i < fAvailable.length; i++) {
				if (fState.isSelectorSelected(fAvailable[i].getId(), null))
					doSelectSelector(fAvailable[i], new ArrayList(0));
			}
		} finally {
			monitor.done();
		}
		return fStatus;
	}

	/**
	 * Selects the selector and, through its internal selections, the declared selectors they name;
	 * the ids selected are added to the associated list. An internal selection of a selector that
	 * is not declared is an error.
	 */
	protected void doSelectSelector(IAuthorSelector selector, List associated) {
		String id = selector.getId();
		if (associated.contains(id))
			return;
		associated.add(id);
		fState.setSelected(id);
		IAuthorInternalSelection[] internal = selector.getInternalSelections();
		for (int i = 0; i < internal.length; i++) {
			IAuthorSelector target = findSelector(internal[i].getSelectorId());
			if (target == null)
				addError(internal[i], Messages.bind(Messages.SelectorBasedClosure_missingIntSel, internal[i].getSelectorId()));
			else
				doSelectSelector(target, associated);
		}
	}

	private IAuthorSelector findSelector(String id) {
		for (int i = 0; i < fAvailable.length; i++)
			if (fAvailable[i].getId() != null && fAvailable[i].getId().equals(id))
				return fAvailable[i];
		return null;
	}

	/**
	 * Whether the reference may use the selector of the entity: an error when the entity has no
	 * such selector or the selector is private.
	 */
	protected boolean checkSelectorAccess(IAuthorItem reference, IAuthorShareableEntity entity, IAuthorSelector selector) {
		if (selector == null) {
			addError(reference, Messages.bind(Messages.SelectorBasedClosure_invalidSelector, reference.getDisplayString(), entity.getDisplayString()));
			return false;
		}
		if (selector.isPrivate()) {
			addError(reference, Messages.bind(Messages.SelectorBasedClosure_cantAccessInternalSelector, selector.getId(), entity.getDisplayString()));
			return false;
		}
		return true;
	}

	/** The shareable entities that the selected selectors require. */
	public IAuthorReqShareEntity[] getRSEs() {
		List ret = new ArrayList();
		for (int i = 0; i < fAvailable.length; i++) {
			if (fState.isSelectorSelected(fAvailable[i].getId(), null)) {
				IAuthorReqShareEntity[] rses = fAvailable[i].getRSEs();
				for (int j = 0; j < rses.length; j++)
					if (!ret.contains(rses[j]))
						ret.add(rses[j]);
			}
		}
		return (IAuthorReqShareEntity[]) ret.toArray(new IAuthorReqShareEntity[ret.size()]);
	}

	/** As getRSEs(), with those of the child closures too when recursive. */
	public IAuthorReqShareEntity[] getRSEs(boolean recursive) {
		List ret = new ArrayList(Arrays.asList(getRSEs()));
		if (recursive) {
			IClosure[] children = getChildren();
			for (int i = 0; i < children.length; i++) {
				IAuthorReqShareEntity[] rses = children[i].getRSEs(true);
				for (int j = 0; j < rses.length; j++)
					if (!ret.contains(rses[j]))
						ret.add(rses[j]);
			}
		}
		return (IAuthorReqShareEntity[]) ret.toArray(new IAuthorReqShareEntity[ret.size()]);
	}

	/** The closure of the SU that an SU fragment targets; null for other content. */
	public SUClosure getTargetSuClosure() {
		return fTargetSuClosure;
	}

	public void setTargetSuClosure(SUClosure target) {
		fTargetSuClosure = target;
	}
}
