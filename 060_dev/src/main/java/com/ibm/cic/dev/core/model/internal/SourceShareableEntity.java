/*
 * Common base for shareable entities that own selectors. setXMLTextModelItem clears earlier
 * children and adds a SourceSelector for each selector element that has an id. The two getters
 * read those selectors back from the child list.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.IAuthorShareableEntity;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

public abstract class SourceShareableEntity extends SourceContent implements IAuthorShareableEntity {

	public SourceShareableEntity(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public IAuthorSelector[] getSelectors() {
		IAuthorItem[] items = getChildrenByType(IAuthorSelector.class);
		IAuthorSelector[] sels = new IAuthorSelector[items.length];
		System.arraycopy(items, 0, sels, 0, sels.length);
		return sels;
	}

	@Override
	public IAuthorSelector getSelector(String name) {
		IAuthorItem[] children = getChildrenByType(IAuthorSelector.class);
		for (int i = 0; i < children.length; i++) {
			IAuthorSelector sel = (IAuthorSelector) children[i];
			if (name.equals(sel.getId())) {
				return sel;
			}
		}
		return null;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		clearChildren();
		IXMLTextModelItem[] children = item.getChildrenByName("selector"); //$NON-NLS-1$
		for (int i = 0; i < children.length; i++) {
			String name = children[i].getAttributeValue("id"); //$NON-NLS-1$
			// Selector elements without an id attribute are skipped, so every selector child has a
			// non-null id to match in getSelector.
			if (name != null) {
				SourceSelector newSel = new SourceSelector(getCICProject(), this, null);
				newSel.setXMLTextModelItem(children[i]);
				addChild(newSel);
			}
		}
	}
}
