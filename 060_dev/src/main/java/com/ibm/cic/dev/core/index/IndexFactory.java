package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.internal.index.AuthorContentIndex;
import com.ibm.cic.dev.core.internal.index.SourceAssemblyIndex;
import com.ibm.cic.dev.core.internal.index.SourceFixIndex;
import com.ibm.cic.dev.core.internal.index.SourceOfferingIndex;
import com.ibm.cic.dev.core.internal.index.SourceSUFragmentIndex;
import com.ibm.cic.dev.core.internal.index.SourceSUIndex;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

public class IndexFactory {

	/**
	 * Returns null for content types with no source index.
	 */
	public static AuthorContentIndex getIndex(IAuthorContent content) {
		AuthorContentIndex index = null;
		// content type codes: assembly, offering, SU, fix, SU fragment
		switch (content.getType()) {
		// Content type codes: 1 assembly, 2 offering, 3 SU, 50 fix, 110 SU fragment.
		case 1:
			index = new SourceAssemblyIndex();
			break;
		case 2:
			index = new SourceOfferingIndex();
			break;
		case 3:
			index = new SourceSUIndex();
			break;
		case 50:
			index = new SourceFixIndex();
			break;
		case 110:
			index = new SourceSUFragmentIndex();
			break;
		default:
			break;
		}
		
		// The index is filled from the content's XML item, including everything.
		if (index != null) {
			index.setContent(content, content.getAdapter(IXMLTextModelItem.class), true);
		}
		return index;
	}
	
}
