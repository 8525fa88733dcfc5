package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.ISUFragmentEntry;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;

/**
 * Index entry for an SU fragment.
 */
public class SUFragmentEntry extends SelectorOwningIndexEntry implements ISUFragmentEntry {

	/**
	 * Null until assigned from within this package.
	 */
	IIDVersionRefTo fSUTarget;

	/**
	 * @param fragment
	 *            Dev model SU fragment object
	 */
	public SUFragmentEntry(IAuthorSUFragment fragment, IXMLTextModelItem item) {
		super(fragment, item);
		// Set after the superclass constructor, so TYPE_SUFRAGMENT replaces any type set there.
		fType = IIndexTypes.TYPE_SUFRAGMENT;
	}

	/**
	 * The cast relies on the constructor having received an IAuthorSUFragment.
	 */
	public IAuthorSUFragment getSuFragement() {
		return (IAuthorSUFragment) getContent();
	}

	public IIDVersionRefTo getTargetSU() {
		return fSUTarget;
	}

}
