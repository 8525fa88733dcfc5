package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.utils.StatusUtil;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Evaluates the predefined selectors (os, ws, arch, nl) of a selection expression against a map
 * of overrides (as {@link PredefinedSelectors#makeOverridesMap(Map, boolean)} makes it). A
 * selector that is not predefined cannot be told here and answers INFO.
 */
public class PredefinedSelectorsEvaluationContext implements ISelectionExpression.EvaluationContext {

	private final Map overrides;

	/**
	 * @param overrides selector id to the set of values it matches; null to match the running
	 *        platform
	 */
	public PredefinedSelectorsEvaluationContext(Map overrides) {
		this.overrides = overrides;
	}

	public IStatus evaluate(String selIdStr, String selValStr) {
		if (!PredefinedSelectors.contains(selIdStr))
			return StatusUtil.getInfo(0, selIdStr, null);
		Set values = (Set) overrides.get(selIdStr);
		boolean matches = values != null
				&& (values.contains(selValStr) || values.contains("*") || PredefinedSelectors.matchesNL(selIdStr, values, selValStr)); //$NON-NLS-1$
		return matches ? Status.OK_STATUS : Status.CANCEL_STATUS;
	}

	public boolean canEvaluatePredefineds() {
		return overrides != null;
	}

	public boolean mustIgnoreBundles() {
		return true;
	}
}
