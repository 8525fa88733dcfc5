/*
 * Indexes an assembly's XML. The assembly gets its own entry with its id and selectors, and on a
 * deep index a visitor walks the element tree recording outgoing references. Shareable-entity and
 * suFragment elements become versioned references, selectedBy and internalSelection elements
 * become local selector references, and included or required selectors attach as child references
 * of their parent element's versioned reference.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IIDReferenceTo;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;

import java.util.HashMap;

public class SourceAssemblyIndex extends BaseSEIndex {

	/**
	 * Maps XML element names to the case numbers switched on in IndexVisitor.visit; elements whose
	 * names are not in the map are passed over.
	 */
	private static HashMap INDEX_HASH = new HashMap(7);
	private static final int IDX_INT_SEL = 1;
	private static final int IDX_ISE = 2;
	private static final int IDX_INC_SEL = 3;
	private static final int IDX_SELECT_BY = 4;
	private static final int IDX_RSE = 5;
	private static final int IDX_REQ_SEL = 6;
	private static final int IDX_INC_SUFRAG = 7;
	static {
		INDEX_HASH.put("includedShareableEntity", new Integer(IDX_ISE));
		INDEX_HASH.put("includedSelector", new Integer(IDX_INC_SEL));
		INDEX_HASH.put("selectedBy", new Integer(IDX_SELECT_BY));
		INDEX_HASH.put("requiredShareableEntity", new Integer(IDX_RSE));
		INDEX_HASH.put("requiredSelector", new Integer(IDX_REQ_SEL));
		INDEX_HASH.put("internalSelection", new Integer(IDX_INT_SEL));
		INDEX_HASH.put("includedSuFragment", new Integer(IDX_INC_SUFRAG));
	}

	// indexes the item that is an ISE/ISUF element, to grab it's selectors
	private IndexVisitor fVisitor = new IndexVisitor();

	private class IndexVisitor implements IXMLElementVisitor {

		/**
		 * Always returns true, so the walk goes on into every child whether or not this element
		 * was indexed.
		 */
		public boolean visit(IXMLTextModelItem item) {
			Integer idx = (Integer) INDEX_HASH.get(item.getName());
			if (idx != null) {
				switch (idx.intValue()) {
					case IDX_INT_SEL :
					case IDX_SELECT_BY :
						{
							IDRefTo ref = IndexInternal.newRefTo(item, "id", IIndexTypes.SELECTOR);
							addLocalReference(ref);
						}
						break;
					case IDX_ISE : {
						IDVersionRefTo refTo = IndexInternal.newVersionRefTo(item, "id", IIndexTypes.SHAREABLE_ENTITY);
						refTo.fTolerance = IndexUtils.safeToRange(item.getAttributeValue("tolerance"));
						refTo.fVersion = IndexUtils.safeToVersion(item.getAttributeValue("version"));
						addReferenceTo(refTo);
					}
					break;
					case IDX_INC_SEL :
						{
							// An included selector counts only when its parent element already has
							// a versioned reference, as includedShareableEntity and
							// includedSuFragment get in this visitor; otherwise the selector is
							// dropped.
							IXMLTextModelItem iseOrisuFItem = item.getParent();
							if (iseOrisuFItem != null) {
								IIDReferenceTo iseRef = getRefToByItem(iseOrisuFItem);
								if (iseRef instanceof IDVersionRefTo) {
									IDVersionRefTo verRef = (IDVersionRefTo) iseRef;
									IDRefTo sel = IndexInternal.newRefTo(item, "selectorId", IIndexTypes.SELECTOR);
									verRef.addChildReference(sel);
								}
							}
						}
						break;
					case IDX_RSE :
						{
							// Required entities name their target in the shareableId attribute
							// rather than in id.
							IDVersionRefTo rRefTo = IndexInternal.newVersionRefTo(item, "shareableId", IIndexTypes.SHAREABLE_ENTITY);
							rRefTo.fTolerance = IndexUtils.safeToRange(item.getAttributeValue("tolerance"));
							rRefTo.fVersion = IndexUtils.safeToVersion(item.getAttributeValue("version"));
							addReferenceTo(rRefTo);
						}
						break;
					case IDX_REQ_SEL :
						{
							IXMLTextModelItem rseItem = item.getParent();
							if (rseItem != null) {
								IIDReferenceTo iseRef = getRefToByItem(rseItem);
								if (iseRef instanceof IDVersionRefTo) {
									IDVersionRefTo verRef = (IDVersionRefTo) iseRef;
									// The selector reference keeps selectorId as its id attribute
									// and this element as its item, then hangs under the versioned
									// reference of the parent element; with no such reference it
									// is dropped.
									IDRefTo sel = new IDRefTo();
									sel.fId = item.getAttributeValue("selectorId");
									sel.fType = IIndexTypes.SELECTOR;
									sel.fIdAttr = "selectorId";
									sel.fItem = item;
									verRef.addChildReference(sel);
								}
							}
						}
						break;
					case IDX_INC_SUFRAG :
						{
							IDVersionRefTo refTo = IndexInternal.newVersionRefTo(item, "id", IIndexTypes.TYPE_SUFRAGMENT);
							refTo.fTolerance = IndexUtils.safeToRange(item.getAttributeValue("tolerance"));
							refTo.fVersion = IndexUtils.safeToVersion(item.getAttributeValue("version"));
							addReferenceTo(refTo);
						}
						break;
				}
			}
			return true;
		}

	}

	/**
	 * @see com.ibm.cic.dev.core.internal.index.AuthorContentIndex#index(com.ibm.cic.dev.core.model.IAuthorContent,
	 *      com.ibm.cic.common.xml.core.model.IXMLTextModelItem, boolean)
	 */
	protected IContentEntry index(IAuthorContent author, IXMLTextModelItem item, boolean deep) {
		// Only an IAuthorAssembly is indexed, and any other content gives null. References
		// recorded earlier are cleared first, so reindexing does not keep those from a previous
		// pass.
		if (author instanceof IAuthorAssembly) {
			clearReferencesTo();

			IAuthorAssembly assem = (IAuthorAssembly) author;
			AssemblyIndexEntry ref = new AssemblyIndexEntry(assem, item);
			indexIdAndSelectors(assem, ref);
			// Without deep, the entry carries only its id and selectors, and no references are
			// recorded.
			if (deep) {
				item.visit(fVisitor);
			}
			return ref;
		}
		return null;
	}
}
