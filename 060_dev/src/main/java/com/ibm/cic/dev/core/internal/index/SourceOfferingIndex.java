/*
 * Builds index entries for offering source content. Each offering becomes an OfferingIndexEntry
 * that holds its id, its version and a reference to its assembly, and that reference is recorded
 * through addReferenceTo. On a full index, an inner visitor walks the offering's XML items and
 * looks up each element name in a table. Selector ids become child references of the assembly, and
 * artifact, zip and offering-bundle elements become references of this index. One visitor instance
 * is reused and reset with the current assembly before each walk, so each walk must finish before
 * the next call starts.
 */
package com.ibm.cic.dev.core.internal.index;

import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IArtifactRefTo;
import com.ibm.cic.dev.core.index.IContentEntry;
import com.ibm.cic.dev.core.index.IIndexTypes;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorOffering;

import java.util.HashMap;

import org.eclipse.osgi.service.resolver.VersionRange;

public class SourceOfferingIndex extends AuthorContentIndex {

	/**
	 * Maps element names to the switch codes used by the visitor; an element whose name is not a
	 * key here is passed over, though its children are still visited.
	 */
	private static HashMap INDEX_HASH = new HashMap(5);

	private static final int IDX_FEATURE = 1;

	private static final int IDX_AGENT_BUNDLE = 2;

	private static final int IDX_SELECT_BY = 3;

	private static final int IDX_ART = 4;

	private static final int IDX_ZIP = 5;

	private static final int IDX_OFFERINGBUNDLE = 6;

	static {
		INDEX_HASH.put("feature", new Integer(IDX_FEATURE));
		INDEX_HASH.put("artifact", new Integer(IDX_ART));
		INDEX_HASH.put("agentBundle", new Integer(IDX_AGENT_BUNDLE));
		INDEX_HASH.put("selectedBy", new Integer(IDX_SELECT_BY));
		INDEX_HASH.put("artifact", new Integer(IDX_ART));
		INDEX_HASH.put("zip", new Integer(IDX_ZIP));
		INDEX_HASH.put("offeringBundle", new Integer(IDX_OFFERINGBUNDLE));
	}

	/**
	 * Shared across calls; its fAssem field is state that reset replaces on each full index.
	 */
	private IndexVisitor fVisitor = new IndexVisitor();

	@Override
	protected IContentEntry index(IAuthorContent content, IXMLTextModelItem item, boolean fullIndex) {

		// Content that is not an offering produces no entry and records no reference.
		if (!(content instanceof IAuthorOffering)) {
			return null;
		}

		IAuthorOffering offering = (IAuthorOffering) content;
		OfferingIndexEntry ret = new OfferingIndexEntry(offering, item);
		ret.fId = offering.getId();
		ret.fVersion = offering.getVersion();
		IDVersionRefTo assembly = new IDVersionRefTo();
		assembly.fType = IIndexTypes.TYPE_ASSEMBLY;
		assembly.fId = offering.getAssemblyId();
		assembly.fVersion = offering.getAssemblyVersion();
		// A fixed assembly version becomes an exact range: version 1.0.0 gives [1.0.0, 1.0.0],
		// both ends inclusive, so only that version matches; with no version the tolerance stays
		// unset.
		if (assembly.fVersion != null) {
			assembly.fTolerance = new VersionRange(assembly.fVersion, true, assembly.fVersion, true);
		}
		assembly.fIdAttr = "assemblyId";
		assembly.fItem = item;
		ret.fAssemblyRef = assembly;

		// The assembly reference is recorded whether or not fullIndex is set; only the child walk
		// depends on it.
		addReferenceTo(assembly);

		if (fullIndex) {
			// Resetting first makes selector references attach to this offering's assembly rather
			// than one left from an earlier call.
			fVisitor.reset(assembly);
			item.visit(fVisitor);
		}
		return ret;
	}

	private class IndexVisitor implements IXMLElementVisitor {

		/**
		 * Assembly reference that selector references are added to
		 */
		IDVersionRefTo fAssem;

		void reset(IDVersionRefTo assem) {
			fAssem = assem;
		}

		public boolean visit(IXMLTextModelItem item) {
			if (item.getName() != null) {
				Integer key = (Integer) INDEX_HASH.get(item.getName());
				if (key != null) {
					switch (key.intValue()) {
					// A feature adds a selector reference only when it has a selectionId; features
					// without one add nothing.
					case IDX_FEATURE:
						String selId = item.getAttributeValue("selectionId");
						if (selId != null) {
							IDRefTo selEntry = new IDRefTo();
							selEntry.fId = selId;
							selEntry.fType = IIndexTypes.SELECTOR;
							selEntry.fItem = item;
							selEntry.fIdAttr = "selectionId";
							fAssem.addChildReference(selEntry);
						}
						break;
					case IDX_SELECT_BY: {
						String id = item.getAttributeValue("id");
						if (id != null) {
							IDRefTo selEntry = new IDRefTo();
							selEntry.fId = id;
							selEntry.fType = IIndexTypes.SELECTOR;
							selEntry.fItem = item;
							selEntry.fIdAttr = "id";
							fAssem.addChildReference(selEntry);
						}
					}
					break;
					// Artifact and zip elements share one conversion and are recorded on the index
					// itself, not under the assembly.
					case IDX_ART:
					case IDX_ZIP:
						IArtifactRefTo art = IndexInternal.makeArtifactRef(item);
						addReferenceTo(art);
						break;
					case IDX_OFFERINGBUNDLE:
						IArtifactRefTo bundleRef = IndexInternal.makeOfferingBundleRef(item);
						// makeOfferingBundleRef may return null, and such elements are skipped.
						if (bundleRef != null) {
							addReferenceTo(bundleRef);
						}
						break;

					}
				}
			}
			// Always returning true lets the walk descend into every child, so matching elements
			// are found at any depth.
			return true;
		}
	}

}
