/*
 * Contract for a content index. It is loaded through setContent from a content model and its XML
 * item. It exposes the entry identifying the content, its references, and child indexes that can
 * be added and then looked up by entry or by id and version.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import org.osgi.framework.Version;

public interface IContentIndex {

	IContentEntry getIdentity();
	
	void setContent(IAuthorContent content, IXMLTextModelItem xml, boolean includeAll);
	
	IAuthorContent getContent();
	
	IIDVersionRefTo[] getReferencesTo();
	
	IIDReferenceTo[] getLocalReferencesTo();
	
	IContentIndex[] getChildren();
	
	void addChild(IContentIndex child);
	
	IContentIndex findChild(IContentEntry id);
	
	IContentIndex findChild(String id, Version version);
}
