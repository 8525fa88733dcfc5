/*
 * Index entry for content with an id and a version; it can match an id and version pair and list
 * child entries by index type, optionally narrowed by a key.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorContent;

import org.osgi.framework.Version;

public interface IContentEntry extends IDEntry, IVersionedEntry {

	boolean matches(String id, Version version);

	IAuthorContent getContent();

	IDEntry[] getChildren(int type, String key);

	IDEntry[] getChildren(int type);

}
