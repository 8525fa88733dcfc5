/*
 * Model item for a requiredShareableEntity element. setXMLTextModelItem reads the shareableId and
 * tolerance attributes and the optional resolveDuringBuild flag, builds the display label, and
 * creates one SourceRequiredSelector child for each requiredSelector element. The tolerance is
 * kept as raw text: getTolerance parses it on every call, and getToleranceString returns it
 * unchanged.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.dev.core.model.IAuthorRequiredSelector;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

import org.eclipse.osgi.service.resolver.VersionRange;

public class SourceRSE extends XMLMappedAuthorItem implements IAuthorReqShareEntity {

	public SourceRSE(ICICProject project, IAuthorItem parent, Comparator compare) {
		super(project, parent, compare);
	}

	String fId;

	/**
	 * The tolerance as written in the XML, or null when the attribute is absent.
	 */
	String fTol;

	/**
	 * Defaults to true; only an explicit resolveDuringBuild attribute can change it.
	 */
	private boolean resolve = true;

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorReqShareEntity#getId()
	 */


	@Override
	public String getId() {
		return fId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorReqShareEntity#getTolerance()
	 */

	@Override
	public VersionRange getTolerance() {
		return IndexUtils.safeToRange(fTol);
	}

	@Override
	public String getToleranceString() {
		return fTol;
	}

	@Override
	public byte getType() {
		return TYPE_REQ_SHARE_ENT;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("shareableId"); //$NON-NLS-1$
		fTol = item.getAttributeValue("tolerance"); //$NON-NLS-1$
		// The substitution keeps the label below from starting with null, since a StringBuffer
		// cannot be built from a null String.
		if (fId == null)
			fId = ""; //$NON-NLS-1$

		String fResolve = item.getAttributeValue("resolveDuringBuild"); //$NON-NLS-1$
		if (fResolve != null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE" gives
			// true while "yes" or "1" gives false.
			resolve = Boolean.parseBoolean(fResolve);
			item.makeAttributePrivate("resolveDuringBuild"); //$NON-NLS-1$
		}

		// For id com.x and tolerance [1.0,2.0), the label is "com.x [1.0,2.0)"; with no tolerance
		// it is just the id.
		StringBuffer buf = new StringBuffer(fId);
		if (fTol != null) {
			buf.append(' ');
			buf.append(fTol);
		}
		setDisplayString(buf.toString());

		IXMLTextModelItem[] items = item.getChildrenByName("requiredSelector"); //$NON-NLS-1$
		for (int i = 0; i < items.length; i++) {
			SourceRequiredSelector rSel = new SourceRequiredSelector(getCICProject(), this, null);
			rSel.setXMLTextModelItem(items[i]);
			addChild(rSel);
		}
	}

	@Override
	public void setTolerance(VersionRange range) {
		// A null range is ignored. The label built at load time is not refreshed.
		if (range != null) {
			fTol = range.toString();
			if (fItem != null)
				fItem.setAttributeValue("tolerance", range.toString()); //$NON-NLS-1$
		}
	}

	@Override
	public String getIdentifier() {
		return fId;
	}

	@Override
	public IAuthorRequiredSelector[] getRequiredSelectors() {
		IAuthorItem[] refs = getChildrenByType(IAuthorRequiredSelector.class);
		IAuthorRequiredSelector[] ret = new IAuthorRequiredSelector[refs.length];
		System.arraycopy(refs, 0, ret, 0, refs.length);
		return ret;

	}

	@Override
	public boolean mustResolve() {
		return resolve;
	}

	@Override
	public IAuthorSelector getParentSelector() {
		// Walks up to the nearest ancestor that is a selector, or yields null when there is none.
		IAuthorItem ret = getFirstParentOfType(IAuthorSelector.class);
		return ret == null ? null : (IAuthorSelector) ret;
	}
}
