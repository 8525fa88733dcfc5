/*
 * Maps an includedSuFragment XML element into the authoring model. setXMLTextModelItem caches the
 * id, tolerance and version attributes and builds one SourceIncludedSelector child for each
 * includedSelector element. The tolerance and version setters update both the cached field and the
 * backing XML attribute. initFromFragment builds a new element from an existing SU fragment,
 * attaches it under the parent's XML item, binds this object to it and registers it as a child of
 * the parent model item.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorIncludedSelector;
import com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSUFragment;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class SourceIncludedSuFragment extends XMLMappedAuthorItem implements IAuthorIncludedSuFragment {

	public SourceIncludedSuFragment(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	/**
	 * Taken from the id attribute and returned by both getId and getIdentifier; it is null when
	 * the attribute is absent.
	 */
	String fId;
	VersionRange fTol;
	Version fVer;

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		
		fId = item.getAttributeValue("id"); //$NON-NLS-1$
		String tol = item.getAttributeValue("tolerance"); //$NON-NLS-1$
		fTol = IndexUtils.safeToRange(tol);
		// The label is built only here, from the id and the parsed tolerance, so setTolerance
		// later changes the XML but not the label.
		setDisplayString(ModelUtility.formatDisplayString(fId, fTol));
		
		String verStr = item.getAttributeValue("version"); //$NON-NLS-1$
		fVer = IndexUtils.safeToVersion(verStr);
		
		// Each includedSelector element becomes its own child, bound to that element before it is
		// added.
		IXMLTextModelItem[] incSels = item.getChildrenByName("includedSelector"); //$NON-NLS-1$
		for (int i = 0; i < incSels.length; i++) {
			SourceIncludedSelector sel = new SourceIncludedSelector(getCICProject(), this, null);
			sel.setXMLTextModelItem(incSels[i]);
			addChild(sel);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment#getId()
	 */
	@Override
	public String getId() {
		return fId;
	}

	@Override
	public IAuthorIncludedSelector[] getIncludedSelectors() {
		// getChildrenByType yields IAuthorItem[], which cannot be cast to the narrower array type,
		// so the elements are copied into a typed array; System.arraycopy checks each element's
		// type as it stores it.
		IAuthorItem[] items = getChildrenByType(IAuthorIncludedSelector.class);
		IAuthorIncludedSelector[] ret = new IAuthorIncludedSelector[items.length];
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment#getTolerance()
	 */
	@Override
	public VersionRange getTolerance() {
		return fTol;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment#setTolerance(org.eclipse.osgi.service.resolver.VersionRange)
	 */
	@Override
	public void setTolerance(VersionRange tolerance) {
		fTol = tolerance;
		// Writing the string form back keeps the XML element in step with fTol; setVersion below
		// does the same for the version attribute.
		fItem.setAttributeValue("tolerance", tolerance.toString()); //$NON-NLS-1$
	}
	
	@Override
	public byte getType() {
		return TYPE_INC_FRAGMENT;
	}

	@Override
	public Version getVersion() {
		return fVer;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorIncludedSuFragment#setVersion(org.osgi.framework.Version)
	 */
	@Override
	public void setVersion(Version ver) {
		fVer = ver;
		fItem.setAttributeValue("version", ver.toString()); //$NON-NLS-1$
	}

	@Override
	public String getIdentifier() {
		return fId;
	}

	/**
	 * Requires a parent that adapts to IXMLTextModelItem and is an AuthorItem. For a fragment with
	 * id "a" and version 1.0.0, it creates an includedSuFragment element with id="a" and
	 * version="1.0.0", no tolerance and no children, and returns it.
	 */
	public IXMLTextModelItem initFromFragment(IAuthorSUFragment frag) {
		IXMLTextModelItem item = CicXMLCore.getDefault().createItem("includedSuFragment"); //$NON-NLS-1$
		item.setAttributeValue("id", frag.getId()); //$NON-NLS-1$
		item.setAttributeValue("version", frag.getVersion().toString()); //$NON-NLS-1$
		IXMLTextModelItem parentItem = getParent().getAdapter(IXMLTextModelItem.class);
		parentItem.addChild(item);
		// Binding after the attributes are written lets setXMLTextModelItem fill fId, fVer and the
		// label from the new element; it finds no includedSelector children, so none are created.
		setXMLTextModelItem(item);
		((AuthorItem) getParent()).addChild(this);
		return item;
	}
}
