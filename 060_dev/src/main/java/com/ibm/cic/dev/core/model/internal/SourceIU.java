/*
 * Mirrors an installable unit element. Binding it to an XML item caches the id, version and
 * adapter id, then walks the element's subtree to build child references and collect properties.
 * The adapter id decides what the walk looks for, and the typed getters filter the children by
 * interface.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.model.IAuthorInstallableUnit;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorP2Reference;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;
import java.util.HashMap;

import org.osgi.framework.Version;

public class SourceIU extends XMLMappedAuthorItem implements IAuthorInstallableUnit {
	String fId;

	String fVer;

	String fAdapter;

	/**
	 * Maps property names to values. A later property with the same name replaces an earlier one,
	 * and a missing value is stored as an empty string.
	 */
	private HashMap fProperties = new HashMap();

	public SourceIU(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public String getAdapterId() {
		return fAdapter;
	}

	@Override
	public String getId() {
		return fId;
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
	public byte getType() {
		return TYPE_IU;
	}

	public IAuthorArtifactReference[] getArtifactReferences() {
		IAuthorItem[] refs = getChildrenByType(IAuthorArtifactReference.class);
		IAuthorArtifactReference[] ret = new IAuthorArtifactReference[refs.length];
		System.arraycopy(refs, 0, ret, 0, refs.length);
		return ret;
	}

	@Override
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("id");//$NON-NLS-1$
		fVer = item.getAttributeValue("version");//$NON-NLS-1$
		fAdapter = item.getAttributeValue("adapterId");//$NON-NLS-1$

		setDisplayString(ModelUtility.formatDisplayString(fId, fVer));

		// Returning false after a reference is created stops the walk from descending into that
		// element, so matches nested inside it never become further references.
		item.visit(new IXMLElementVisitor() {
			public boolean visit(IXMLTextModelItem visited) {
				// With the p2Eclipse adapter only p2Unit elements count; artifacts and properties
				// are not collected.
				if ("p2Eclipse".equals(fAdapter)) {
					if ("p2Unit".equals(visited.getName())) {
						AuthorP2Reference p2Ref = new AuthorP2Reference(fProject, SourceIU.this, null);
						p2Ref.setXMLTextModelItem(visited);
						addChild(p2Ref);
						return false;
					}
				} else {
					if ("zip".equals(visited.getName()) || "artifact".equals(visited.getName())) {
						ArtifactReference ref = new ArtifactReference(getCICProject(), SourceIU.this, null);
						ref.setXMLTextModelItem(visited);
						addChild(ref);
						return false;
					} else if ("property".equals(visited.getName())) {
						String nme = visited.getAttributeValue("name");
						String val = visited.getAttributeValue("value");
						if (val == null) {
							val = "";
						}

						fProperties.put(nme, val);
					}
				}

				return true;
			}
		});

	}

	@Override
	public String getIdentifier() {
		return fId;
	}

	/**
	 * Tells a property declared with an empty value apart from one that was never declared.
	 */
	public boolean hasProperty(String name) {
		return fProperties.keySet().contains(name);
	}

	public String getPropertyValue(String name) {
		return (String) fProperties.get(name);
	}

	/**
	 * The order follows the HashMap and is not stable between runs.
	 */
	public String[] getProperties() {
		String[] ret = new String[fProperties.keySet().size()];
		return (String[]) fProperties.keySet().toArray(ret);
	}

	public IAuthorP2Reference[] getP2References() {
		IAuthorItem[] refs = getChildrenByType(IAuthorP2Reference.class);
		IAuthorP2Reference[] ret = new IAuthorP2Reference[refs.length];
		System.arraycopy(refs, 0, ret, 0, refs.length);
		return ret;
	}

}
