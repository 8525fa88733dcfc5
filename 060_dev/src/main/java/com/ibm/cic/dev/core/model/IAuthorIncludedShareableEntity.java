/*
 * Gives an included shareable entity's id, and its version and tolerance both as parsed values and
 * as text. It also gives the included selectors beneath it and the common-model entity it maps to.
 * Version and tolerance can be set, and setXMLTextModelItem binds it to its element.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * A shareable entity included by an assembly or offering.
 */
public interface IAuthorIncludedShareableEntity extends IAuthorItem, IUniqueItem {

	public void setXMLTextModelItem(IXMLTextModelItem item);

	public String getId();

	public IIncludedShareableEntity getIncludedShareableEntity();

	public VersionRange getTolerance();

	public String getToleranceString();

	public Version getVersion();

	public String getVersionString();

	public IAuthorIncludedSelector[] getIncludedSelectors();

	public void setTolerance(VersionRange tol);

	public void setVersion(Version v);

}
