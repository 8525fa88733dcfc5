/*
 * Builds the model of a fix element from its XML item. It reads the id and version of the assembly
 * the fix applies to. Each child element named assembly, su or iu becomes a child item, and
 * children with other names are skipped. The typed getters filter those children by interface.
 * setAssemblyVersion updates the field and, when an XML item is bound, the assemblyVersion
 * attribute too.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

import org.osgi.framework.Version;

/**
 * Model item for a fix element: the assembly it applies to, and its assembly, su and iu children.
 */
public class SourceFix extends SourceContent implements IAuthorFix {
	/**
	 * Raw text of the assemblyId and assemblyVersion attributes; null until setXMLTextModelItem
	 * has run.
	 */
	private String fAssemId;
	private String fAssemVer;

	public SourceFix(ICICProject project, IAuthorItem parent, Comparator compare) {
		super(project, parent, compare);
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		// The children are cleared first because every call rebuilds them from the item's child
		// elements.
		clearChildren();
		fAssemId = item.getAttributeValue("assemblyId"); //$NON-NLS-1$
		fAssemVer = item.getAttributeValue("assemblyVersion"); //$NON-NLS-1$
		IXMLTextModelItem[] items = item.getChildren();
		for (int i = 0; i < items.length; i++) {
			if ("assembly".equals(items[i].getName())) { //$NON-NLS-1$
				// Each child is parented to this fix with no comparator of its own, then bound to
				// its element before it is added.
				SourceAssembly asm = new SourceAssembly(getCICProject(), this, null);
				asm.setXMLTextModelItem(items[i]);
				addChild(asm);
			} else if ("su".equals(items[i].getName())) { //$NON-NLS-1$
				SourceSU su = new SourceSU(getCICProject(), this, null);
				su.setXMLTextModelItem(items[i]);
				addChild(su);
			} else if ("iu".equals(items[i].getName())) { //$NON-NLS-1$
				SourceIU iu = new SourceIU(getCICProject(), this, null);
				iu.setXMLTextModelItem(items[i]);
				addChild(iu);
			}
		}
	}

	@Override
	public byte getType() {
		return TYPE_FIX;
	}

	public String getAssemblyId() {
		return fAssemId;
	}

	public Version getAssemblyVer() {
		// The version is kept as text and converted on each call, so a missing or malformed
		// attribute is left to IndexUtils.safeToVersion.
		return IndexUtils.safeToVersion(fAssemVer);
	}

	public void setAssemblyVersion(Version v) {
		// v must not be null, since toString is called on it. The field changes even when no XML
		// item is bound, so getAssemblyVer returns the new value either way.
		fAssemVer = v.toString();
		if (fItem != null) {
			fItem.setAttributeValue("assemblyVersion", v.toString()); //$NON-NLS-1$
		}
	}

	public IAuthorAssembly[] getAssemblies() {
		// getChildrenByType returns the base item type, so the result is copied into an array of
		// the narrower type; getSUs and getIUs do the same.
		IAuthorItem[] items = getChildrenByType(IAuthorAssembly.class);
		IAuthorAssembly[] ret = new IAuthorAssembly[items.length];
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}

	public IAuthorSU[] getSUs() {
		IAuthorItem[] items = getChildrenByType(IAuthorSU.class);
		IAuthorSU[] ret = new IAuthorSU[items.length];
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}

	public IAuthorInstallableUnit[] getIUs() {
		IAuthorItem[] items = getChildrenByType(IAuthorInstallableUnit.class);
		IAuthorInstallableUnit[] ret = new IAuthorInstallableUnit[items.length];
		System.arraycopy(items, 0, ret, 0, ret.length);
		return ret;
	}
}
