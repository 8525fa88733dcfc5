package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

/**
 * A tree node that can be selected, carrying an identity, a version and the content it resolves
 * to.
 */
public interface ISelectableNode extends IParseInfoStore {

	IIdentity getIdentity();

	/**
	 * @return Returns the version.
	 */
	Version getVersion();

	/**
	 * @param version
	 *            The version to set.
	 */
	void setVersion(Version version);
	
	IContent getContent();
	void setContent(IContent content);
}
