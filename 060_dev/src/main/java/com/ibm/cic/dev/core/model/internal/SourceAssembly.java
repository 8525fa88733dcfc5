/*
 * Builds the model of an assembly from its XML element. setXMLTextModelItem lets the superclass
 * handle the shared parts first. It then adds one child for each includedShareableEntity element
 * and one for each includedSuFragment element. The typed getters filter those children back out by
 * interface into typed arrays. getAssembly gives null here.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorIncludedShareableEntity;
import com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

/**
 * Model item for an assembly. Selector children come from the superclass; includedShareableEntity
 * and includedSuFragment children are added here.
 */
public class SourceAssembly extends SourceShareableEntity implements IAuthorAssembly {

	public SourceAssembly(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public byte getType() {
		return TYPE_ASSEMBLY;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		// The superclass runs first, so its shared handling, such as selector children, comes
		// before the assembly-specific children are added.
		super.setXMLTextModelItem(item);
		IXMLTextModelItem[] ises = item.getChildrenByName("includedShareableEntity"); //$NON-NLS-1$
		for (int i = 0; i < ises.length; i++) {
			// Each child gets this assembly as its parent and no comparator of its own.
			SourceISE ise = new SourceISE(getCICProject(), this, null);
			ise.setXMLTextModelItem(ises[i]);
			addChild(ise);
		}
		IXMLTextModelItem[] frags = item.getChildrenByName("includedSuFragment"); //$NON-NLS-1$
		for (int i = 0; i < frags.length; i++) {
			SourceIncludedSuFragment frag = new SourceIncludedSuFragment(getCICProject(), this, null);
			frag.setXMLTextModelItem(frags[i]);
			addChild(frag);
		}
	}

	public IAssembly getAssembly() {
		return null;
	}

	public IAuthorIncludedShareableEntity[] getISEs() {
		IAuthorItem[] items = getChildrenByType(IAuthorIncludedShareableEntity.class);
		IAuthorIncludedShareableEntity[] ret = new IAuthorIncludedShareableEntity[items.length];
		// Copies the generic item array into a typed one; an item that is not of the requested
		// type would make arraycopy throw ArrayStoreException.
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}

	public IAuthorIncludedSuFragment[] getIncludedSuFragments() {
		IAuthorItem[] items = getChildrenByType(IAuthorIncludedSuFragment.class);
		IAuthorIncludedSuFragment[] ret = new IAuthorIncludedSuFragment[items.length];
		// With two includedSuFragment children, items and ret both have length 2 and hold them in
		// the order getChildrenByType gives.
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}

	/** Adds an includedSuFragment element for the fragment to the assembly and its model. */
	public IAuthorIncludedSuFragment addIncludedSuFragment(IAuthorSUFragment fragment) {
		SourceIncludedSuFragment inc = new SourceIncludedSuFragment(getCICProject(), this, null);
		// initFromFragment fills the new item from the fragment, and the item itself is what is
		// returned.
		inc.initFromFragment(fragment);
		return inc;
	}

	public void setSECount(int size) {
		// Without a backing element, the count is dropped.
		if (fItem != null)
			fItem.setAttributeValue("seCount", String.valueOf(size)); //$NON-NLS-1$
	}
}
