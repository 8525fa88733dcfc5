/*
 * Indexes SU fragment source content. Each fragment becomes an SUFragmentEntry that holds a
 * reference to its target SU, with id and version tolerance, and one NamedEntry for each child
 * selector. On a full index, a reused visitor walks the fragment's XML items. It attaches
 * selectedByTarget selectors as children of the target SU reference and records selectedBy and
 * internalSelection selectors as local references. Once one of these three elements is matched,
 * its subtree is not walked further.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IIDReferenceTo;
import com.ibm.cic.dev.core.index.IIDVersionRefTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.ISUFragmentEntry;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.internal.XMLMappedAuthorItem;

import java.util.HashMap;

import org.eclipse.osgi.service.resolver.VersionRange;

public class SourceSUFragmentIndex extends AuthorContentIndex {

	private IndexVisitor fVisitor = new IndexVisitor();

	/**
	 * Lookups for names outside this map return null, and the visitor then keeps descending.
	 */
	private static HashMap INDEX_MAP = new HashMap();
	private static final int IDX_SELECTBY = 2;
	private static final int IDX_SELBY_TARGET = 3;
	private static final int IDX_INT_SEL = 4;

	static {
		// names of all the elements the visitor handles
		INDEX_MAP.put("selectedBy", new Integer(IDX_SELECTBY));
		INDEX_MAP.put("selectedByTarget", new Integer(IDX_SELBY_TARGET));
		INDEX_MAP.put("internalSelection", new Integer(IDX_INT_SEL));
	}

	@Override
	protected IContentEntry index(IAuthorContent content, IXMLTextModelItem item, boolean fullIndex) {

		// The cast assumes the content is an SU fragment; any other content type throws
		// ClassCastException here.
		IAuthorSUFragment fragment = (IAuthorSUFragment) content;

		SUFragmentEntry result = new SUFragmentEntry(fragment, item);
		// update entry reference to target
		String targSU = fragment.getTargetSUId();
		VersionRange tol = fragment.getTargetSUTolerance();

		IDVersionRefTo refSU = new IDVersionRefTo();
		refSU.fId = targSU;
		refSU.fTolerance = tol;
		refSU.fType = IIndexTypes.TYPE_SU;
		refSU.fItem = item;
		refSU.fIdAttr = "targetSuId";

		result.fSUTarget = refSU;

		// The target SU reference is recorded on every call, before the selectors and independent
		// of fullIndex.
		addReferenceTo(refSU);

		// all of these selectors that are children of the su fragments are added as "entries"
		IAuthorSelector[] sels = fragment.getSelectors();
		for (int i = 0; i < sels.length; i++) {
			// Each selector must be an XMLMappedAuthorItem, because its XML item is what the
			// NamedEntry is built on.
			XMLMappedAuthorItem mapped = ((XMLMappedAuthorItem) sels[i]);
			NamedEntry selEntry = new NamedEntry(mapped.getXMLTextModelItem());
			selEntry.fId = sels[i].getId();
			selEntry.fType = IIndexTypes.SELECTOR;
			// Only private selectors carry the private property; public ones get no property at
			// all.
			if (sels[i].isPrivate()) {
				selEntry.addProperty("private", true);
			}
			result.addSelector(selEntry);
		}

		if (fullIndex) {
			// The entry is set before the walk so the visitor reads this fragment's target SU, not
			// one from a previous call.
			fVisitor.entry = result;
			item.visit(fVisitor);
		}

		return result;
	}

	/**
	 * Builds a selector reference from the element's id attribute; the reference is still built if
	 * that attribute is absent.
	 */
	private IDRefTo selectorRef(IXMLTextModelItem item) {
		IDRefTo ret = new IDRefTo();
		ret.fId = item.getAttributeValue("id");
		ret.fIdAttr = "id";
		ret.fItem = item;
		ret.fType = IIndexTypes.SELECTOR;
		return ret;
	}

	private class IndexVisitor implements IXMLElementVisitor {

		ISUFragmentEntry entry;

		public boolean visit(IXMLTextModelItem item) {

			Integer idx = (Integer) INDEX_MAP.get(item.getName());

			if (idx != null) {
				switch (idx.intValue()) {
				case IDX_SELBY_TARGET:
					IIDVersionRefTo su = entry.getTargetSU();
					// a selectedByTarget may exist without a target su
					if (su != null) {
						IDRefTo selRef = selectorRef(item);
						su.addChildReference(selRef);
					}
					// Returning false keeps the walk out of this element's children.
					return false;

				case IDX_SELECTBY:
				case IDX_INT_SEL:
					// Top level element, or internal selection element
					IIDReferenceTo ref = selectorRef(item);
					addLocalReference(ref);
					return false;
				}
			}

			return true;
		}
	}
}
