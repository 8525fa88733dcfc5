/*
 * Indexes a fix. Its entry takes type, id and version from the fix model, and references to its
 * assembly and, when one is named, its offering are recorded from the root element's attributes. A
 * deep index also builds a child SourceAssemblyIndex for each assembly and a SourceSUIndex for
 * each SU of the fix, passing deep down.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.internal.XMLMappedAuthorItem;

import java.util.HashMap;

public class SourceFixIndex extends AuthorContentIndex {

	private static HashMap INDEX_HASH = new HashMap(6);
	private static final int IDX_INT_SEL = 1;
	private static final int IDX_ISE = 2;
	private static final int IDX_INC_SEL = 3;
	private static final int IDX_SELECT_BY = 4;
	private static final int IDX_RSE = 5;
	private static final int IDX_REQ_SEL = 6;
	static {
		INDEX_HASH.put("includedShareableEntity", new Integer(IDX_ISE));
		INDEX_HASH.put("includedSelector", new Integer(IDX_INC_SEL));
		INDEX_HASH.put("selectedBy", new Integer(IDX_SELECT_BY));
		INDEX_HASH.put("requiredShareableEntity", new Integer(IDX_RSE));
		INDEX_HASH.put("requiredSelector", new Integer(IDX_REQ_SEL));
		INDEX_HASH.put("internalSelection", new Integer(IDX_INT_SEL));
	}

	/**
	 * @see com.ibm.cic.dev.core.internal.index.AuthorContentIndex#index(com.ibm.cic.dev.core.model.IAuthorContent,
	 *      com.ibm.cic.common.xml.core.model.IXMLTextModelItem, boolean)
	 */
	protected IContentEntry index(IAuthorContent author, IXMLTextModelItem item, boolean deep) {
		// The content must be an IAuthorFix, and each of its assemblies and SUs an
		// XMLMappedAuthorItem, or the casts fail.
		IAuthorFix fix = (IAuthorFix) author;
		ContentEntry entry = new ContentEntry(author,item);
		entry.fType = IIndexTypes.TYPE_FIX;
		entry.fId = fix.getId();
		entry.fVersion = fix.getVersion();
		// add assembly reference
		IDVersionRefTo refTo = new IDVersionRefTo();
		// The assembly reference is added whether or not assemblyId is present, and it holds only
		// an exact version, no tolerance.
		refTo.fType = IIndexTypes.TYPE_ASSEMBLY;
		refTo.fId = item.getAttributeValue("assemblyId");
		refTo.fVersion = IndexUtils.safeToVersion(item.getAttributeValue("assemblyVersion"));
		refTo.fIdAttr = "assemblyId";
		refTo.fItem = item;
		refTo.fIdAttr = "assemblyId";
		addReferenceTo(refTo);
		// offering reference if defined
		String offeringId = item.getAttributeValue("offeringId");
		// The offering reference is optional and is added only when offeringId is present; its
		// version comes from offeringVersion.
		if (offeringId != null) {
			IDVersionRefTo offRef = new IDVersionRefTo();
			offRef.fType = IIndexTypes.TYPE_OFFERING;
			offRef.fId = offeringId;
			offRef.fVersion = IndexUtils.safeToVersion(item.getAttributeValue("offeringVersion"));
			offRef.fIdAttr = "offeringId";
			offRef.fItem = item;
			addReferenceTo(offRef);
		}
		if (deep) {
			IAuthorAssembly[] assems = fix.getAssemblies();
			for (int i = 0; i < assems.length; i++) {
				// Each child index is a new object filled by setContent with the child's own XML
				// element and then added under this index.
				SourceAssemblyIndex idx = new SourceAssemblyIndex();
				idx.setContent(assems[i], ((XMLMappedAuthorItem) assems[i]).getXMLTextModelItem(), deep);
				addChild(idx);
			}
			IAuthorSU[] sus = fix.getSUs();
			for (int i = 0; i < sus.length; i++) {
				SourceSUIndex idx = new SourceSUIndex();
				idx.setContent(sus[i], ((XMLMappedAuthorItem) sus[i]).getXMLTextModelItem(), deep);
				addChild(idx);
			}
		}
		return entry;
	}

}
