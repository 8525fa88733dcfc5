package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.IContentSelector;

/**
 * Authored selector wrapping the common selector, with private and restricted flags.
 */
public interface IAuthorSelector extends IAuthorItem, IUniqueItem {

	public IContentSelector getSelector();

	/**
	 * The selector id
	 * 
	 * @return the selectorId
	 */
	public String getId();

	/**
	 * @return the isPrivate
	 */
	public boolean isPrivate();

	/**
	 * @return the isRestricted
	 */
	public boolean isRestricted();

	public boolean isInternal();

	public IAuthorInternalSelection[] getInternalSelections();

	/**
	 * Required shareable entities of this selector.
	 */
	public IAuthorReqShareEntity[] getRSEs();

	/** The shareable entity that declares the selector. */
	public IAuthorShareableEntity getParentShareableEntity();

}
