/*
 * Builds a source index for a content model. It picks the index class from the content's type and
 * loads it with the content and its XML adapter. Other types give null.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.internal.index.AuthorContentIndex;
import com.ibm.cic.dev.core.internal.index.SourceAssemblyIndex;
import com.ibm.cic.dev.core.internal.index.SourceFixIndex;
import com.ibm.cic.dev.core.internal.index.SourceOfferingIndex;
import com.ibm.cic.dev.core.internal.index.SourceSUFragmentIndex;
import com.ibm.cic.dev.core.internal.index.SourceSUIndex;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorItem;

public class IndexFactory {

	public static AuthorContentIndex getIndex(IAuthorContent content) {
		AuthorContentIndex index = null;
		// Each case makes a new, empty index; loading happens once, after the switch.
		switch (content.getType()) {
		case IAuthorItem.TYPE_ASSEMBLY:
			index = new SourceAssemblyIndex();
			break;
		case IAuthorItem.TYPE_OFFERING:
			index = new SourceOfferingIndex();
			break;
		case IAuthorItem.TYPE_SU:
			index = new SourceSUIndex();
			break;
		case IAuthorItem.TYPE_FIX:
			index = new SourceFixIndex();
			break;
		case IAuthorItem.TYPE_SUFRAGMENT:
			index = new SourceSUFragmentIndex();
			break;
		// Unlisted types leave index null, so callers must handle a null result.
		default:
			break;
		}
		
		if (index != null) {
			// Passes the content's XML adapter and includeAll set to true.
			index.setContent(content, content.getAdapter(IXMLTextModelItem.class), true);
		}
		return index;
	}
	
}
