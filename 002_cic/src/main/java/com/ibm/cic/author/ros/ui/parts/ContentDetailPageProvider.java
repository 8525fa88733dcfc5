/*
 * Chooses one of three detail pages by the kind of model object selected. getPageKey turns an
 * object into a string key, and getPage returns the page for that key. The three pages are created
 * once and reused for every selection. Anything unrecognised gives null.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.ros.ui.model.IContentItem;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;

import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;

public class ContentDetailPageProvider implements IDetailsPageProvider {

    private final ContentRepositoryDetailPage fRepoPage = new ContentRepositoryDetailPage();
    private final ContentVersionDetailPage fVerPage = new ContentVersionDetailPage();
    private final ContentItemDetailPage fItemPage = new ContentItemDetailPage();

    @Override
    public IDetailsPage getPage(Object key) {
	if (ContentRepositoryDetailPage.KEY.equals(key)) {
	    return fRepoPage;
	} else if (ContentVersionDetailPage.KEY.equals(key)) {
	    return fVerPage;
	}else if(ContentItemDetailPage.KEY.equals(key)){
	    return fItemPage;
	}
	return null;
    }

    @Override
    public Object getPageKey(Object object) {
	// Checked in this order, so an object that is both a source and a version gets the repository
	// page.
	if (object instanceof IContentSource) {
	    return ContentRepositoryDetailPage.KEY;
	} else if (object instanceof IContentVersion) {
	    return ContentVersionDetailPage.KEY;
	}else if(object instanceof IContentItem){
	    return ContentItemDetailPage.KEY;
	}
	return null;
    }

}
