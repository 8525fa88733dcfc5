/*
 * Mirrors an included shareable entity element. When bound to an XML item, it caches the id,
 * version and tolerance attributes, builds the display string from id and version, and adds one
 * selector child per includedSelector element. Version and tolerance are parsed from the cached
 * strings on each call. The setters write the XML attribute and the cache together.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorIncludedSelector;
import com.ibm.cic.dev.core.model.IAuthorIncludedShareableEntity;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class SourceISE extends XMLMappedAuthorItem implements IAuthorIncludedShareableEntity {
	/**
	 * Attribute strings as read from the XML; each may be null when the attribute is absent.
	 */
	String fId;

	String fVer;

	String fTol;

	public SourceISE(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public byte getType() {
		return TYPE_ISE;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("id");//$NON-NLS-1$
		fVer = item.getAttributeValue("version");//$NON-NLS-1$
		fTol = item.getAttributeValue("tolerance");//$NON-NLS-1$

		setDisplayString(ModelUtility.formatDisplayString(fId, fVer));

		IXMLTextModelItem[] incSels = item.getChildrenByName("includedSelector");//$NON-NLS-1$
		// Selector children are appended, each bound to its own includedSelector element.
		for (int i = 0; i < incSels.length; i++) {
			SourceIncludedSelector inc = new SourceIncludedSelector(getCICProject(), this, null);
			inc.setXMLTextModelItem(incSels[i]);
			addChild(inc);
		}
	}

	@Override
	public String getId() {
		return fId;
	}

	// no underlying included shareable entity is held by this source item
	@Override
	public IIncludedShareableEntity getIncludedShareableEntity() {
		return null;
	}

	@Override
	public VersionRange getTolerance() {
		return IndexUtils.safeToRange(fTol);
	}

	@Override
	public String getToleranceString() {
		return fTol;
	}

	@Override
	public Version getVersion() {
		return IndexUtils.safeToVersion(fVer);
	}

	@Override
	public String getVersionString() {
		return fVer;
	}

	@Override
	public IAuthorIncludedSelector[] getIncludedSelectors() {
		// Filters the children by type and copies them into a typed array, because the generic
		// result array cannot be cast directly.
		IAuthorItem[] items = getChildrenByType(IAuthorIncludedSelector.class);
		IAuthorIncludedSelector[] ret = new IAuthorIncludedSelector[items.length];
		System.arraycopy(items, 0, ret, 0, items.length);
		return ret;

	}

	public void setTolerance(VersionRange tol) {
		// Writes the XML attribute first, then the cached string, so later getters agree with the
		// document.
		fItem.setAttributeValue("tolerance", tol.toString());
		fTol = tol.toString();
	}

	public void setVersion(Version v) {
		fItem.setAttributeValue("version", v.toString());
		fVer = v.toString();
	}

	@Override
	public String getIdentifier() {
		return fId;
	}

}
