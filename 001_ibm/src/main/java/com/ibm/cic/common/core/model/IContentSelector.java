package com.ibm.cic.common.core.model;

import java.util.Set;

/**
 * Selects the content named by its identity and can carry a selection expression over other
 * selectors.
 */
public interface IContentSelector extends ISelectionExpressionManipulator {

	/**
	 * Returns <code>true</code> if the selector is private to an
	 * {@link IShareableEntity}, otherwise returns <code>false</code> if the
	 * selector is simply unreferenced.
	 * 
	 * @return <code>true</code> if private, <code>false</code> otherwise.
	 */
	boolean isPrivate();

	/**
	 * Sets whether the selector is kept private to its shareable entity; isPrivate reports this
	 * flag.
	 */
	void setKeepPrivate(boolean keep);

	/**
	 * Determines the identity of the content that the selector selects.
	 * 
	 * @return The selected content identity
	 */
	IIdentity getIdentity();

	void setIdentity(IIdentity identity);

	IShareableEntity getShareableEntity();

	void setShareableEntity(IShareableEntity parent);

	/**
	 * Returns the selections nested inside this selector.
	 */
	Set getInternalSelections();

	/**
	 * Required shareable entities are the ones needed to select the content
	 * selected by this selector. They are declared in the install time context
	 * and can be thought of like {@link IProfileRegistry profile registry}
	 * registered imports for shareable entity selectors.
	 */
	Set getRequiredShareableEntities();

	Information getInformation();

	void setInformation(Information info);

	/**
	 * Reports whether this selector's context is persisted, as set by setPersistContext.
	 */
	boolean hasPersistedContext();

	void setPersistContext(boolean persistContext);
}
