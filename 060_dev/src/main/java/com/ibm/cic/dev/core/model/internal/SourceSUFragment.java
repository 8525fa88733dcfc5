/*
 * Loads an SU fragment element. setXMLTextModelItem clears earlier children, reads the target SU
 * id and the parsed target tolerance, and turns iu and selector child elements into SourceIU and
 * SourceSelector children. Other children are ignored. The two target setters write to both the
 * field and the bound XML element. Typed getters filter the shared child list by interface.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

import org.eclipse.osgi.service.resolver.VersionRange;

public class SourceSUFragment extends SourceContent implements IAuthorSUFragment {

	public SourceSUFragment(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	private String fTargetSuId;

	private VersionRange fTargetSURange;

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		// Clearing first means that re-binding to an element replaces the IU and selector children
		// instead of duplicating them.
		clearChildren();
		// The range is parsed once here; after that, setTargetSUTolerance stores the caller's
		// object directly.
		fTargetSURange = IndexUtils.safeToRange(item.getAttributeValue("targetSuTolerance")); //$NON-NLS-1$
		fTargetSuId = item.getAttributeValue("targetSuId"); //$NON-NLS-1$

		IXMLTextModelItem[] children = item.getChildren();
		for (int i = 0; i < children.length; i++) {
			if ("iu".equals(children[i].getName())) { //$NON-NLS-1$
				SourceIU iu = new SourceIU(getCICProject(), this, null);
				iu.setXMLTextModelItem(children[i]);
				addChild(iu);
			} else if ("selector".equals(children[i].getName())) { //$NON-NLS-1$
				SourceSelector selector = new SourceSelector(getCICProject(), this, null);
				selector.setXMLTextModelItem(children[i]);
				addChild(selector);
			}
		}
	}

	@Override
	public void setTargetSUId(String id) {
		fTargetSuId = id;
		// This setter and setTargetSUTolerance write through fItem, so setXMLTextModelItem must
		// have bound an element first.
		fItem.setAttributeValue("targetSuId", id); //$NON-NLS-1$
	}

	@Override
	public void setTargetSUTolerance(VersionRange range) {
		fTargetSURange = range;
		fItem.setAttributeValue("targetSuTolerance", range.toString()); //$NON-NLS-1$
	}

	@Override
	public IAuthorSelector[] getSelectors() {
		IAuthorItem[] items = getChildrenByType(IAuthorSelector.class);
		IAuthorSelector[] ret = new IAuthorSelector[items.length];
		System.arraycopy(items, 0, ret, 0, items.length);
		return ret;
	}

	@Override
	public IAuthorSelector getSelector(String id) {
		IAuthorSelector[] sels = getSelectors();
		for (int i = 0; i < sels.length; i++) {
			if (id.equals(sels[i].getId()))
				return sels[i];
		}
		return null;
	}

	@Override
	public IAuthorInstallableUnit[] getInstallableUnits() {
		IAuthorItem[] items = getChildrenByType(IAuthorInstallableUnit.class);
		IAuthorInstallableUnit[] ret = new IAuthorInstallableUnit[items.length];
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}

	@Override
	public String getTargetSUId() {
		return fTargetSuId;
	}

	@Override
	public VersionRange getTargetSUTolerance() {
		return fTargetSURange;
	}

	@Override
	public byte getType() {
		return TYPE_SUFRAGMENT;
	}
}
