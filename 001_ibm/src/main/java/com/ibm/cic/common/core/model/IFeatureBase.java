package com.ibm.cic.common.core.model;

import org.eclipse.core.runtime.IStatus;

/**
 * Common base for features and feature groups in the feature tree.
 */
public interface IFeatureBase {

	/**
	 * Bit flags passed to hasApplicabilityFlag. VISIBLE is 0x1 and ENABLED is 0x2, so the two can
	 * be told apart as separate bits.
	 */
	public static final int APPLICABILITY_FLAG_NONE = 0x0;
	public static final int APPLICABILITY_FLAG_VISIBLE = 0x1;
	public static final int APPLICABILITY_FLAG_ENABLED = 0x2;

	/**
	 * The kind of this node in the feature tree.
	 */
	public abstract FeatureKind getKind();

	public abstract void setKind(FeatureKind kind);

	public abstract Information getInformation();

	public abstract void setInformation(Information info);

	/**
	 * Return the feature tree parent node. If this node is a root node then
	 * null will be returned.
	 * 
	 * @return the parent {@link IFeatureGroup}
	 */
	public abstract IFeatureGroup getParent();

	/**
	 * Return this features optionality.
	 * 
	 * @return <code>true</code> if the feature must be selected,
	 *         <code>false</code> otherwise.
	 */
	public abstract boolean isRequired();

	/**
	 * Return the visibility of this feature.
	 * 
	 * @return <code>true</code> if visible, <code>false</code> otherwise.
	 */
	public abstract boolean isVisible();

	/**
	 * Determine if this feature is selected by default.
	 * 
	 * @return True if this feature is selected by default, false otherwise.
	 **/
	public abstract boolean isSelectedByDefault();

	/**
	 * Evaluates the feature applicability expression
	 * 
	 * @param context
	 *            An evaluation context wrapper.
	 * @return An IStatus with status.isOK()==true for "Visible", -- the feature
	 *         should be visible. An IStatus with ((status.getSeverity() ==
	 *         IStatus.OK) || (status.getSeverity() == IStatus.INFO)) for
	 *         "Enabled", -- the feature should be enabled. An IStatus with
	 *         ((status.getSeverity() == IStatus.WARNING) || (status.getSeverity() ==
	 *         IStatus.ERROR)) for "Disabled", -- the feature should be
	 *         disabled.
	 */
	public abstract IStatus evaluateApplicability(ISelectionExpression.EvaluationContext context);

	/**
	 * Applicability Flag can be Visible, Enable, or Disable AND'd with Status
	 * Severity. to tell:
	 * <p>
	 * If the status severity is ok (hasApplicabilityFlag: Visible), then the
	 * feature should be visible.
	 * <p>
	 * If the status severity is ok or info (hasApplicabilityFlag: Enable), then
	 * the feature should be enabled.
	 * <p>
	 * If the status severity is warning or higher ( hasApplicabilityFlag:
	 * Enable) then the feature should be disabled.
	 * 
	 * @param status
	 *            status from evaluateApplicability method.
	 * @param flag
	 *            APPLICABILITY_FLAG_NONE, APPLICABILITY_FLAG_VISIBLE or
	 *            APPLICABILITY_FLAG_ENABLED.
	 * 
	 * @return true if the status severity matches the flag
	 */
	public boolean hasApplicabilityFlag(IStatus status, int flag);


}
