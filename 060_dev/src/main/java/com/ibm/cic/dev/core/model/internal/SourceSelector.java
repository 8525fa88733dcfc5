/*
 * Model item for a selector element. setXMLTextModelItem reads the id and three boolean flags,
 * uses the id as the label, and creates children: one SourceRSE for each requiredShareableEntity
 * element, then one SourceInternalSelection for each internalSelection element. The typed getters
 * filter that child list by interface. getParentShareableEntity walks up the tree to the enclosing
 * shareable entity.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorInternalSelection;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

public class SourceSelector extends XMLMappedAuthorItem implements IAuthorSelector {

	/**
	 * Read from the id attribute. It is also the label, the identifier and the toString result,
	 * and may be null.
	 */
	String fId;

	/**
	 * Like fRestricted and fInternal, this starts false and is set true only by an attribute whose
	 * text is exactly "true".
	 */
	private boolean fPrivate;

	private boolean fRestricted;

	private boolean fInternal;

	public SourceSelector(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorSelector#getId()
	 */

	@Override
	public String getId() {
		return fId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorSelector#getSelector()
	 */

	@Override
	public IContentSelector getSelector() {
		return null;
	}

	@Override
	public byte getType() {
		return TYPE_SELECTOR;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("id"); //$NON-NLS-1$
		String priv = item.getAttributeValue("private"); //$NON-NLS-1$
		if (priv != null) {
			// The comparison is case-sensitive, so private="TRUE" leaves the flag false.
			if ("true".equals(priv)) { //$NON-NLS-1$
				fPrivate = true;
			}
		}
		String rest = item.getAttributeValue("restricted"); //$NON-NLS-1$
		if (rest != null) {
			if ("true".equals(rest)) { //$NON-NLS-1$
				fRestricted = true;
			}
		}

		String internal = item.getAttributeValue("internal"); //$NON-NLS-1$
		if (internal != null) {
			if ("true".equals(internal)) { //$NON-NLS-1$
				fInternal = true;
			}
		}

		setDisplayString(fId);

		// Required shareable entities are added before internal selections; each child is bound to
		// its element before it is added.
		IXMLTextModelItem[] items = item.getChildrenByName("requiredShareableEntity"); //$NON-NLS-1$
		for (int i = 0; i < items.length; i++) {
			SourceRSE rse = new SourceRSE(getCICProject(), this, null);
			rse.setXMLTextModelItem(items[i]);
			addChild(rse);
		}

		items = item.getChildrenByName("internalSelection"); //$NON-NLS-1$
		for (int i = 0; i < items.length; i++) {
			SourceInternalSelection sInt = new SourceInternalSelection(getCICProject(), this, null);
			sInt.setXMLTextModelItem(items[i]);
			addChild(sInt);
		}

	}

	@Override
	public boolean isPrivate() {
		return fPrivate;
	}

	@Override
	public boolean isRestricted() {
		return fRestricted;
	}

	@Override
	public boolean isInternal() {
		return fInternal;
	}

	@Override
	public IAuthorInternalSelection[] getInternalSelections() {
		// Copied into a typed array because the child lookup returns IAuthorItem[]; getRSEs below
		// does the same for its own type.
		IAuthorItem[] items = getChildrenByType(IAuthorInternalSelection.class);
		IAuthorInternalSelection[] ret = new IAuthorInternalSelection[items.length];
		System.arraycopy(items, 0, ret, 0, items.length);
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorSelector#getRSEs()
	 */

	@Override
	public IAuthorReqShareEntity[] getRSEs() {
		IAuthorItem[] items = getChildrenByType(IAuthorReqShareEntity.class);
		IAuthorReqShareEntity[] ret = new IAuthorReqShareEntity[items.length];
		System.arraycopy(items, 0, ret, 0, items.length);
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorSelector#getIdentifier()
	 */

	@Override
	public String getIdentifier() {
		return fId;
	}

	@Override
	public String toString() {
		return fId;
	}

	@Override
	public IAuthorShareableEntity getParentShareableEntity() {
		// Nearest ancestor that implements IAuthorShareableEntity, or null when none exists, for
		// example for a selector under an SU fragment.
		IAuthorItem ret = getFirstParentOfType(IAuthorShareableEntity.class);
		return ret == null ? null : (IAuthorShareableEntity) ret;
	}
}
