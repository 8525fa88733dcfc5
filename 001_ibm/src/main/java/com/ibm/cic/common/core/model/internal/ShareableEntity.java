package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IShareableEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Version;

/**
 * common impl for shareable entities
 */
public abstract class ShareableEntity extends BaseUnit implements
		IShareableEntity {
	
	/**
	 * Children and selectors are created on first access; hasChildren reports whether the list
	 * exists, not whether it is empty.
	 */
	private ArrayList/* <IContent> */children;
	private Set/* <IContentSelector> */selectors;
	private boolean visible = true;
	
	/**
	 * @param id
	 * @param version
	 */
	public ShareableEntity(IIdentity id, Version version) {
		super(id, version);
	}
	
	public boolean equals(Object other) {
		// Equal only to other ShareableEntity objects that the base class also considers equal.
		if (other instanceof ShareableEntity && super.equals(other)){
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.model.IShareableEntity#isVisible()
	 */
	public boolean isVisible(){
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * @return true if the receiver has children else false
	 */
	public boolean hasChildren() {
		return children != null;
	}
	/**
	 * set the children count to the given count (the number can be greater
	 * than or less than the current count).
	 * 
	 * @param count
	 */
	public void setChildrenCount(int count) {
		// Zero or negative counts fail; an existing list keeps its size, only capacity grows.
		Assert.isTrue(count > 0);
		if (!hasChildren()) {
			children = new ArrayList/* <IContent> */(count);
		} else {
			children.ensureCapacity(count);
		}
	}
	public List/* <IContent> */getChildren() {
		if (!hasChildren()) {
			children = new ArrayList/* <IContent> */(4);
		}
		return children;
	}
	
	public Set/* <IContentSelector> */getSelectors() {
		if (selectors == null) {
			// LinkedHashSet keeps insertion order and ignores duplicate selectors.
			selectors = new LinkedHashSet/* <IContentSelector> */(4);
		}
		return selectors;
	}

	/**
	 * @param id
	 * @return the IContentSelector object associated with the given id (null if
	 *         none exists)
	 */
	public abstract IContentSelector getSelector(IIdentity id,boolean create);
		
	protected IContentSelector findSelector(IIdentity id) {
		// Checks the field directly so lookup does not create an empty set.
		if (selectors == null) {
			return null;
		}
		for (Iterator i = selectors.iterator(); i.hasNext();) {
			IContentSelector selector = (IContentSelector) i.next();
			if (selector.getIdentity().equals(id)) {
				return selector;
			}
		}
		return null;
	}
	
	
	/**
	 * @param id
	 */
	protected void ensureNotOneOfThePredefineds(IIdentity id)
	{
		// Rejects ids of predefined selectors with the parser's message.
		String errMsg = CICParser.getErrMsgIfOneOfThePredefineds(id.getId());
		if (errMsg != null){
			throw new IllegalArgumentException(errMsg);
		}
	}
	public void addSelector(IContentSelector selector) {
		// The back link is set before the add, even when the set already holds an equal selector.
		selector.setShareableEntity(this);
		getSelectors().add(selector);
	}


}
