package com.ibm.cic.common.core.model;

/**
 * Represents an Eclipse 'feature' that contains a feature element in a feature
 * tree.
 *
 * After traversing, features must be in one of two states. They must either
 * have all their relatives computed (be a member of the
 * {@link IOffering#getAllFeatures()} set) or they must have no relatives at all
 * (derived from being imported directly).
 **/
public interface IFeature extends IFeatureBase {

	/**
	 * The feature's parent does not know of the feature and neither do any of
	 * the other nodes. The installable feature was created by an import or
	 * other external event. Relative features must be computed before moving to
	 * {@link #STATE_RELATIVES_COMPUTED}.
	 **/
	public static final int STATE_CREATED = 0;

	/**
	 * A free floating node in the feature tree. No parent relation is
	 * established and no siblings can be reached.
	 **/
	public static final int STATE_RELATIVES_COMPUTED = 1;

	/**
	 * Identity of the feature itself, not of its selector.
	 */
	IIdentity getIdentity();


	/**
	 * A feature has at most one selector, once set it cannot be replaced.
	 * 
	 * @return The feature selector.
	 **/
	public abstract IContentSelector getSelector();

	/**
	 * Sets the selector for this feature. This method should only be called
	 * once.
	 * 
	 * @param selector
	 *            - The selector of this feature. Selector must represent a
	 *            {@link IShareableEntity}.
	 **/
	public abstract void setSelector(IContentSelector selector);

	/**
	 * If this feature has a selector, returns the selector identity, otherwise
	 * null.
	 **/
	IIdentity getSelectorIdentity();

	/**
	 * Set the identity whose selector will be applied to this feature.
	 * @param identity
	 */
	public void setSelectorIdentity(IIdentity identity);


	/**
	 * @param state
	 *            The new state of the feature.
	 * @see #STATE_CREATED
	 * @see #STATE_RELATIVES_COMPUTED
	 **/
	public abstract void setState(int state);

	/**
	 * @param stateMask
	 *            - one {@link #STATE_CREATED} or
	 *            {@link #STATE_RELATIVES_COMPUTED}
	 * @return true if in state
	 */
	public abstract boolean hasState(int stateMask);

	/**
	 * Both relative getters may throw IllegalFeatureStateException, which ties them to the feature
	 * state set through setState. Callers should handle the exception when relatives have not been
	 * computed yet.
	 */
	public IFeature[] getRequiredFeatures() throws IllegalFeatureStateException;

	/**
	 * Required and dependent links are separate sets of calls, so a caller that links two features
	 * should add each direction itself.
	 */
	public abstract void addRequired(IFeature feature);

	public abstract void removeRequired(IFeature feature);

	public IFeature[] getDependentFeatures() throws IllegalFeatureStateException;

	public abstract void addDependent(IFeature feature);

	public abstract void removeDependent(IFeature feature);



}
