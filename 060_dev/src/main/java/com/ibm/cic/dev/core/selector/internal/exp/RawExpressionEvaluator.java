/*
 * Evaluates a selector expression tree, made of XML text-model items, to decide whether authored
 * content is selected under a SelectionState and an optional target SU closure. evaluate
 * dispatches on the element name. Leaf tests (selectedBy, selectedByTarget, selectedByBundle)
 * answer from a selection state. Combinators (and, or, xor, not, selectedByExpression) recurse
 * back into evaluate for their children. Non-predefined selector ids that test true are appended
 * to a caller-supplied list. Malformed input stops evaluation with a CoreException built by
 * StandardErrors.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class RawExpressionEvaluator {

	/**
	 * Ids that start with this prefix and end with SUFFIX count as selected without any lookup in
	 * a selection state.
	 */
	private static final String $_PROFILE_USER = "${profile:user."; //$NON-NLS-1$
	private static final String SUFFIX = "}"; //$NON-NLS-1$

	public RawExpressionEvaluator() {
	}

	/**
	 * Element names are matched case-sensitively. Any name not listed here throws through error.
	 * associateSelectors may be null, and then no ids are collected anywhere below.
	 */
	public boolean evaluate(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem selExpr, IAuthorItem modelItem, List associateSelectors) throws CoreException {
		if ("selectedByExpression".equals(selExpr.getName())) { //$NON-NLS-1$
			return selectByExpression(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else if ("selectedBy".equals(selExpr.getName())) { //$NON-NLS-1$
			return selectBy(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else if ("selectedByBundle".equals(selExpr.getName())) { //$NON-NLS-1$
			return selectByBundle(targetSUClosure, state, selExpr, modelItem);
		} else if ("and".equals(selExpr.getName())) { //$NON-NLS-1$
			return and(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else if ("or".equals(selExpr.getName())) { //$NON-NLS-1$
			return or(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else if ("not".equals(selExpr.getName())) { //$NON-NLS-1$
			return not(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else if ("xor".equals(selExpr.getName())) { //$NON-NLS-1$
			return xor(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else if ("selectedByTarget".equals(selExpr.getName())) { //$NON-NLS-1$
			return selectByTarget(targetSUClosure, state, selExpr, modelItem, associateSelectors);
		} else {
			error(selExpr, modelItem, Messages.RawExpressionEvaluator_unexpectedElement);
		}
		return false;
	}

	/**
	 * Steps run in this order: a missing id throws, a profile-user id is true, an unknown id
	 * throws, and then the optional value attribute is tested. Because error throws, the lookups
	 * never see a null id.
	 */
	private boolean selectBy(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem item, IAuthorItem modelItem, List associatedSels) throws CoreException {
		String id = item.getAttributeValue("id"); //$NON-NLS-1$
		if (id == null) {
			error(item, modelItem, Messages.RawExpressionEvaluator_noId);
		}
		if (isUserProfileSelector(id)) {
			return true;
		}
		if (!state.isKnownSelector(id)) {
			// report error.
			error(item, modelItem, Messages.bind(Messages.RawExpressionEvaluator_undefinedSelector, id));
		}

		String val = item.getAttributeValue("value"); //$NON-NLS-1$
		if (state.isSelectorSelected(id, val)) {
			// Only authored selectors are recorded; predefined ones such as os are never added to
			// the list.
			if (associatedSels != null && !state.isPredefinedSelector(id)) {
				associatedSels.add(id);
			}
			return true;
		}
		return false;
	}

	/**
	 * Same steps as selectBy, but the selection is decided by the target closure's state.
	 * Predefined status is still checked against the local state. Example: with targetSUClosure
	 * null, id "feat" counts as selected and is added to associatedSels.
	 */
	private boolean selectByTarget(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem item, IAuthorItem modelItem, List associatedSels) throws CoreException {
		String id = item.getAttributeValue("id"); //$NON-NLS-1$
		if (id == null) {
			error(item, modelItem, Messages.RawExpressionEvaluator_noTargetId);
		}
		if (isUserProfileSelector(id)) {
			return true;
		}
		boolean selected;

		SelectionState targetState = targetSUClosure != null ? targetSUClosure.getSelectionState() : null;
		if (targetState == null) {
			// without a target state, target selectors count as selected.
			selected = true;
		} else {
			// If the state doesnt know the id, throw an error.
			if (!targetState.isKnownSelector(id)) {
				// Reached only when targetState is non-null, so targetSUClosure is non-null here.
				// The content is read only to name the target SU and its version in the message.
				IAuthorContent targetSU = targetSUClosure.getContent();
				error(item, modelItem, Messages.bind(Messages.SuFragmentClosure_errMissingTargetSelector, new Object[] { id, targetSU.getId(), targetSU.getVersion().toString() }));
			}

			String val = item.getAttributeValue("value"); //$NON-NLS-1$
			selected = targetState.isSelectorSelected(id, val);
		}
		if (selected) {
			if (associatedSels != null && !state.isPredefinedSelector(id)) {
				associatedSels.add(id);
			}
		}

		return selected;
	}

	/**
	 * Example: "${profile:user.x}" matches both ends and returns true; "${profile:user.x" lacks
	 * the closing brace and returns false.
	 */
	private boolean isUserProfileSelector(String id) {
		if (id == null) {
			return false;
		}
		// user profile selectors such as ${profile:user.junk} always count as selected
		if (id.startsWith($_PROFILE_USER) && id.endsWith(SUFFIX)) {
			return true;
		}
		return false;
	}

	private boolean selectByBundle(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem item, IAuthorItem modelItem) throws CoreException {
		String bundleId = item.getAttributeValue("id"); //$NON-NLS-1$
		if (bundleId == null) {
			error(item, modelItem, Messages.RawExpressionEvaluator_noBundleId);
		}
		return state.isBundleSelected(bundleId);
	}

	/**
	 * The "and" element: true when every child evaluates to true.
	 */
	private boolean and(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem andItem, IAuthorItem modelItem, List associated) throws CoreException {
		// Fewer than two children throws. Evaluation stops at the first false child, so later
		// children are not evaluated and add nothing to associated. Ids added by earlier true
		// children stay in the list.
		IXMLTextModelItem[] children = andItem.getChildren();
		if (children.length < 2) {
			error(andItem, modelItem, Messages.RawExpressionEvaluator_andMalformed);
		}
		for (int i = 0; i < children.length; i++) {
			if (!evaluate(targetSUClosure, state, children[i], modelItem, associated)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The "or" element: true when any child evaluates to true.
	 */
	private boolean or(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem orItem, IAuthorItem modelItem, List associated) throws CoreException {
		// Fewer than two children throws. Evaluation stops at the first true child, so later
		// children are neither evaluated nor recorded.
		IXMLTextModelItem[] children = orItem.getChildren();
		if (children.length < 2) {
			error(orItem, modelItem, Messages.RawExpressionEvaluator_orMalformed);
		}
		for (int i = 0; i < children.length; i++) {
			if (evaluate(targetSUClosure, state, children[i], modelItem, associated)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The "xor" element: true when exactly one child evaluates to true.
	 */
	private boolean xor(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem xorItem, IAuthorItem modelItem, List associated) throws CoreException {
		IXMLTextModelItem[] children = xorItem.getChildren();
		if (children.length < 2) {
			error(xorItem, modelItem, Messages.RawExpressionEvaluator_xorMalFormed);
		}

		// Counts the true children. Example: children true, false, true gives a count of 2 at the
		// third child and returns false at once; all false gives 0 and returns false.
		int enabled = 0;

		for (int i = 0; i < children.length; i++) {
			if (evaluate(targetSUClosure, state, children[i], modelItem, associated)) {
				++enabled;
				if (enabled > 1) {
					// invalid optimized quit
					return false;
				}
			}
		}
		// must be 1
		if (enabled == 1) {
			return true;
		}
		return false;
	}

	/**
	 * The 'not' element: true when its one child evaluates to false. Selectors met under it are
	 * not associated, since selecting them deselects the content.
	 */
	private boolean not(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem notItem, IAuthorItem modelItem, List associated) throws CoreException {
		// Only an element with exactly one child is evaluated. Any other count returns false
		// without raising an error, unlike and, or and xor.
		IXMLTextModelItem[] children = notItem.getChildren();
		if (children.length == 1) {
			return !evaluate(targetSUClosure, state, children[0], modelItem, null);
		}
		return false;
	}

	private boolean selectByExpression(SUClosure targetSUClosure, SelectionState state, IXMLTextModelItem item, IAuthorItem modelItem, List associated) throws CoreException {
		IXMLTextModelItem[] children = item.getChildren();
		// Exactly one child is required; error throws, so the return after it is not reached.
		if (children.length != 1) {
			error(item, modelItem, Messages.RawExpressionEvaluator_noExpression);
			return false;
		} else {
			return evaluate(targetSUClosure, state, children[0], modelItem, associated);
		}
	}

	/**
	 * throwError always throws, so callers treat a call here as the end of evaluation.
	 */
	private void error(IXMLTextModelItem item, IAuthorItem modelItem, String msg) throws CoreException {
		StandardErrors.throwError(modelItem, item, msg);
	}
}
