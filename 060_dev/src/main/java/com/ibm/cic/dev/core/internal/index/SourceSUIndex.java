/*
 * Builds the index entry of a shareable unit source. index accepts only unit content. It clears
 * the references gathered before, then creates an entry typed as a unit and fills in its id and
 * selectors. On a deep request it also walks the element tree with one shared visitor. The visitor
 * records selector references and versioned references to required shareable entities. It hangs
 * each requiredSelector under the reference already made for its parent element.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IIDReferenceTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorSU;

/**
 * Index for a shareable unit source: its selectors, and on a deep index the selector references
 * and the required shareable entities (with their required selectors) of its elements.
 */
public class SourceSUIndex extends BaseSEIndex {

	/**
	 * One visitor serves every deep index. It has no fields of its own and writes only into this
	 * index's references.
	 */
	private IndexVisitor fVisitor = new IndexVisitor();

	private class IndexVisitor implements IXMLElementVisitor {

		public boolean visit(IXMLTextModelItem item) {
			String name = item.getName();
			if ("selectedBy".equals(name) || "internalSelection".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
				addLocalReference(IndexInternal.newRefTo(item, "id", IIndexTypes.SELECTOR)); //$NON-NLS-1$
			} else if ("requiredShareableEntity".equals(name)) { //$NON-NLS-1$
				IDVersionRefTo ref = IndexInternal.newVersionRefTo(item, "shareableId", IIndexTypes.SHAREABLE_ENTITY); //$NON-NLS-1$
				ref.fTolerance = IndexUtils.safeToRange(item.getAttributeValue("tolerance")); //$NON-NLS-1$
				ref.fVersion = IndexUtils.safeToVersion(item.getAttributeValue("version")); //$NON-NLS-1$
				addReferenceTo(ref);
			} else if ("requiredSelector".equals(name) && item.getParent() != null) { //$NON-NLS-1$
				// Looks up the reference made earlier for the parent element. If the parent gave
				// no versioned reference, the selector is dropped.
				IIDReferenceTo rse = getRefToByItem(item.getParent());
				if (rse instanceof IDVersionRefTo)
					((IDVersionRefTo) rse).addChildReference(IndexInternal.newRefTo(item, "selectorId", IIndexTypes.SELECTOR)); //$NON-NLS-1$
			}
			return true;
		}
	}

	protected IContentEntry index(IAuthorContent author, IXMLTextModelItem item, boolean deep) {
		if (author instanceof IAuthorSU) {
			clearReferencesTo();
			SUIndexEntry ref = new SUIndexEntry((IAuthorSU) author, item);
			ref.fType = IIndexTypes.TYPE_SU;
			indexIdAndSelectors((IAuthorSU) author, ref);
			if (deep) {
				// Only a deep index gathers element references; a shallow one holds just the id
				// and selectors.
				item.visit(fVisitor);
			}
			return ref;
		}
		// Any content that is not a shareable unit gives null, and in that case the stored
		// references are left as they were.
		return null;
	}
}
