package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Information;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Allows to select the features that are present in an assembly or artifact.
 * 
 *
 */
public abstract class ContentSelector extends CicModelEventPublisher implements IContentSelector {
	
	private IIdentity id;
	private IShareableEntity shareableEntity;
	private boolean persistContext = false;
	private boolean isPrivate = false;
	private ISelectionExpression expr;
	private Information information;
	
	protected Set /*<InternalSelection>*/ internalSelections;
	protected Set /*<RequiredShareableEntity>*/ requiredShareableEntities;	
	
	/**
	 * Creates a selector
	 * @param id the identity. Required.
	 */
	public ContentSelector(IIdentity id) {
		this.id = id;
	}
	
	
	
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Uses the runtime class of this object, so an instance of a superclass is never equal to
		// an instance of a subclass, while the reverse check can succeed; equality is then by
		// identity only.
		if (getClass().isInstance(obj)) {
			IContentSelector that = (IContentSelector) obj;
			return getIdentity().equals(that.getIdentity());
		}
		return false;
	}

	
	
	public int hashCode() {
		// Throws NullPointerException if the identity is null; the constructor requires one.
		// Changing the identity with setIdentity changes the hash, so the selector must not be
		// moved while it sits in a hash set.
		return id.hashCode();
	}

	
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("<selector id='").append(id).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		if (isPrivate) {
			sb.append(" private='").append(isPrivate).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append(">"); //$NON-NLS-1$
		return sb.toString();
	}
	
	
	
	/**
	 * Gets the parent shareable entity object.
	 * @return may be <code>null</code>.
	 */
	public IShareableEntity getShareableEntity() {
		return shareableEntity;
	}

	
	
	public void setShareableEntity(IShareableEntity shareableEntity) {
		this.shareableEntity = shareableEntity;
	}



	/**
	 * @return the persistContext
	 */
	public boolean hasPersistedContext() {
		return persistContext;
	}

	
	
	/**
	 * @return the keepPrivate
	 */
	public boolean isPrivate() {
		return isPrivate;
	}

	
	
	/**
	 * @return the information, or <code>null</code> if none was specified
	 */
	public Information getInformation() {
		return information;
	}


	
	/**
	 * @param information the information to set
	 */
	public void setInformation(Information information) {
		this.information = information;
	}



	/**
	 * @return Returns the expr.
	 */
	public ISelectionExpression getExpression() {
		return expr;
	}



	/**
	 * @param expr The expr to set.
	 */
	public void setExpression(ISelectionExpression expr) {
		this.expr = expr;
	}
	
	
	
	/**
	 * @see IContentSelector#isExpressionReferencing(IContentSelector selector)
	 */
	public boolean isExpressionReferencing(IContentSelector selector) {
		return SelExprHelper.isExpressionReferencing(this, selector);
	}
	
	
	
	/**
	 * @see IContentSelector#removeExpressionOperandSelectedBy(IContentSelector)
	 */
	public void removeExpressionOperandSelectedBy(IContentSelector selector) {
		SelExprHelper.removeExpressionOperandSelectedBy(this, selector);
	}
		
	

	/**
	 * @param isPrivate the isPrivate to set
	 */
	public void setKeepPrivate(boolean isPrivate) {
		this.isPrivate = isPrivate;
	}



	/**
	 * @param persistContext the persistContext to set
	 */
	public void setPersistContext(boolean persistContext) {
		this.persistContext = persistContext;
	}



	/**
	 * @return Returns the id.
	 */
	public IIdentity getIdentity() {
		return id;
	}
	


	/**
	 * @param id the selection's id.
	 */
	public void setIdentity(IIdentity id) {
		this.id = id;
	}



	/**
	 * @return the included selections. Set of internal selections 
	 * never returns <code>null</code>.
	 * @see InternalSelection
	 */
	public Set getInternalSelections() {
		if (internalSelections == null) {
			// Created lazily with insertion order kept, so callers may add to the returned set
			// directly.
			internalSelections = new LinkedHashSet(2);
		}
		return internalSelections;
	}
	
	
	
	/**
	 * Get the shareable entities that must be installed if the selector 
	 * installed the content in a profile.
	 * @return the required shareable entities. Never returns <code>null</code>.
	 * @see RequiredShareableEntity
	 */
	public Set getRequiredShareableEntities() {
		if (requiredShareableEntities == null) {
			requiredShareableEntities = new LinkedHashSet(2);
		}
		return requiredShareableEntities;
	}



	/**
	 * Adds a shareable entity that must be installed if the selector 
	 * installed the content in a profile, and links it to this selector.
	 * @param rse the required shareable entity
	 */
	public void addRequiredShareableEntity(RequiredShareableEntity rse) {
		// The set does not admit duplicates, but the containing selector is set again every time.
		getRequiredShareableEntities().add(rse);
		rse.setContainingSelector(this);
	}

}
