package com.ibm.cic.dev.core.delta;

import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.delta.model.internal.DeltaEntry;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorModelVisitor;
import com.ibm.cic.common.xml.core.delta.DefaultMatcher;
import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.common.xml.core.delta.XMLDeltaProcessor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Computes an XML delta between two author contents, matches elements by key attributes, and maps
 * the result onto an author item delta tree.
 */
public class DeltaProcessor {	
	/**
	 * Element name to the attribute that identifies it when matching source against target
	 * elements; for example a "requiredSelector" is matched on selectorId.
	 */
	private static HashMap KeyTable = new HashMap();
	private boolean fIgnoreInstallSize;
	
	static {
		KeyTable.put("assembly", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("feature", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("featureGroup", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("fix", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("includedShareableEntity", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("includedSelector", "selectorId"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("internalSelection", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("iu", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("offering", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("offeringBundle", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("property", "name"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("requiredSelector", "selectorId"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("requiredShareableEntity", "shareableId"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("selectedByBundle", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("selectedBy", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("selector", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		KeyTable.put("su", "id"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Neither argument may be null, since both are adapted to XML before comparing.
	 */
	public IDeltaEntry compute(IAuthorContent source, IAuthorContent target) {
		IXMLTextModelItem srcXML = source.getAdapter(IXMLTextModelItem.class);
		IXMLTextModelItem targetXML = target.getAdapter(IXMLTextModelItem.class);
		
		
		//metadata specific need to tweak the computational settings
		XMLDeltaProcessor xmlProcessor = new XMLDeltaProcessor();
		// Download sizes always differ across builds, so they never count as a change; install
		// size is dropped only on request.
		xmlProcessor.addGloballyIgnoredAttribute("downloadSize"); //$NON-NLS-1$ 

		if (fIgnoreInstallSize) {
			xmlProcessor.addGloballyIgnoredAttribute("installSize"); //$NON-NLS-1$
		}
		
		//a bit of basic sanity check on form, issue all initial deltas
		IXMLDelta rootDelta = xmlProcessor.compute(srcXML, targetXML);
		//then match up elements and try to fix as much up as possible
		xmlProcessor.descend(rootDelta, new MetadataXMLMatcher(), Integer.MAX_VALUE);
		return visit(source, target, rootDelta);
	}

	private DeltaEntry visit(IAuthorItem src, IAuthorItem target, IXMLDelta root) {
		DeltaEntry rootDelta = new DeltaEntry(src, target, root);
		
		ModelMapVisitor v = new ModelMapVisitor(src, target, rootDelta);
		IXMLDelta[] children = root.getChildren();
		for (int i = 0; i < children.length; i++) {
			children[i].acceptVisitor(v);
		}
		
		return rootDelta;
	}
	
	public void setIgnoreInstallSize(boolean val) {
		fIgnoreInstallSize = val;
	}
	
	public class MetadataXMLMatcher implements XMLDeltaProcessor.IXMLDeltaMatcher {
		private DefaultMatcher fDefMatcher = new DefaultMatcher();

		
		/**
		 * Elements with a key attribute match only a same-named target element carrying an equal
		 * key value; others fall back to the default matcher.
		 */
		public IXMLTextModelItem getMatch(IXMLTextModelItem source, IXMLTextModelItem targetParent,  List possible) {
			Iterator iter = possible.iterator();
			String key = (String)KeyTable.get(source.getName());
			if ("property".equals(source.getName())) { //$NON-NLS-1$
				//for properties we need to check the key first, then the name
				// since the key may be null
				if (source.hasAttribute("key")) { //$NON-NLS-1$
					key = "key"; //$NON-NLS-1$
				}
 			}
			else if ("artifact".equals(source.getName())) { //$NON-NLS-1$
				return doArtifactMatch(source, targetParent, possible);
			}
			if (key != null) {
				String sourceKeyVal = source.getAttributeValue(key);
				// A keyed element without its key value has no match, so it shows up as removed.
				if (sourceKeyVal == null) {
					return null;
				}
				while (iter.hasNext()) {
					IXMLTextModelItem test = (IXMLTextModelItem)iter.next();
					if (test.getName().equals(source.getName())) {
						String keyVal = test.getAttributeValue(key);
						if (sourceKeyVal.equals(keyVal)) {
							return test;
						}
					}
				}
				return null;
			}
			else {
				return fDefMatcher.getMatch(source, targetParent, possible);
			}
		}
	}
	
	/**
	 * Drops the last "/" and what follows; with no "/" in the key, lastIndexOf gives -1 and
	 * substring throws.
	 */
	private String trimArtifactKeyToId(String key) {
		return key.substring(0, key.lastIndexOf('/'));
	}
	
	/**
	 * Matches artifacts on their key minus the last segment, or when no key exists on the id and
	 * type pair together.
	 */
	private IXMLTextModelItem doArtifactMatch(IXMLTextModelItem source, IXMLTextModelItem targetParent,  List possible) {
		Iterator iter = possible.iterator();
		
		String key = source.getAttributeValue("key"); //$NON-NLS-1$
		if (key != null) {
			key = trimArtifactKeyToId(key);
			while (iter.hasNext()) {
				IXMLTextModelItem test = (IXMLTextModelItem)iter.next();
				if (test.getName().equals(source.getName())) {
					String testKey = test.getAttributeValue("key"); //$NON-NLS-1$
					// A candidate without a key attribute cannot match, so it is skipped
					// before trimArtifactKeyToId.
					if (testKey != null && key.equals(trimArtifactKeyToId(testKey))) {
						return test;
					}
				}
			}
			return null;
		}
		else {
			//no key, check the id/type combo directly
			String id = source.getAttributeValue("id"); //$NON-NLS-1$
			String type = source.getAttributeValue("type"); //$NON-NLS-1$
			if (id != null && type != null) {
				while (iter.hasNext()) {
					IXMLTextModelItem test = (IXMLTextModelItem)iter.next();
					if (test.getName().equals(source.getName())) {
						String tId = test.getAttributeValue("id"); //$NON-NLS-1$
						String tType = test.getAttributeValue("type"); //$NON-NLS-1$
						
						if (tId != null && tType != null) {						
							if (id.equals(tId) && type.equals(tType)) {
								return test;
							}
						}
					}
				}
			}
			return null;
		}
		
	}
	
	
	/**
	 * Builds the DeltaEntry tree by attaching each element delta under the nearest ancestor delta
	 * already mapped.
	 */
	private class ModelMapVisitor implements IXMLDelta.IXMLDeltaVisitor {
		private IAuthorItem fRootSrc;
		private IAuthorItem fRootTarget;
		private DeltaEntry fRootDelta;
		private ArrayList fDeltas;
		
		public ModelMapVisitor(IAuthorItem src, IAuthorItem targ, DeltaEntry rootDelta) {
			fRootDelta = rootDelta;
			fRootSrc = src;
			fRootTarget = targ;
			fDeltas = new ArrayList();
			fDeltas.add(fRootDelta);
		}
		
		private DeltaEntry findDelta(IXMLDelta d) {
			// Linear search over every mapped entry, so mapping costs grow quadratically with the
			// number of element deltas.
			Iterator iter = fDeltas.iterator();
			while (iter.hasNext()) {
				DeltaEntry de = (DeltaEntry)iter.next();
				if (de.getXMLDelta().equals(d)) {
					return de;
				}
			}
			return null;
		}
		
		public boolean visit(IXMLDelta delta) {
			if (delta.getType() != IXMLDelta.TYPE_ELEMENT) {
				//only element deltas are mapped, don't visit children
				return false;
			}
			
			//we're looking at element deltas.  Find a candidate parent delta in the stored list
			IXMLDelta p = delta.getParent();
			while(p != null) {
				DeltaEntry de = findDelta(p);
				if (de != null) {
					// The found ancestor becomes the parent for this and later deltas; without one
					// the last used parent is kept.
					fRootDelta = de;
					break;
				}
				p = p.getParent();
			}
					
			
			IXMLTextModelItem xmlSrc = delta.getSource();
			IXMLTextModelItem xmlTarg = delta.getTarget();
			IAuthorItem foundSrc = null, foundTarg = null;
			
			if (xmlSrc != null) {
				ModelVisitor v = new ModelVisitor(xmlSrc);
				fRootSrc.accept(v);
				foundSrc = v.fFound;
			}
			
			if (xmlTarg != null) {
				ModelVisitor v = new ModelVisitor(xmlTarg);
				fRootTarget.accept(v);
				foundTarg = v.fFound;
			}
			
			// Deltas whose XML maps to no author item on either side get no entry, so their
			// children attach to an ancestor.
			if (foundSrc != null || foundTarg != null) {
				DeltaEntry e = new DeltaEntry(foundSrc, foundTarg, delta);
				fRootDelta.addChild(e);
				fDeltas.add(e);
			}
			
			return true;
		}
	}
	
	//looks for an IXMLTextItem in given model item's xml tree
	private class ModelVisitor implements IAuthorModelVisitor {
		IXMLTextModelItem fToFind;
		IAuthorItem fFound;
		
        ModelVisitor(IXMLTextModelItem xml) {
        	fToFind = xml;
        }

		public boolean visit(IAuthorItem item) {
			if (fFound == null) {
				IXMLTextModelItem xml = item.getAdapter(IXMLTextModelItem.class);
				if (xml != null && xml.equals(fToFind)) {
					fFound = item;
					return false;
				}
				else {
					return true;
				}
			}			
			return false;
		}
    }
	

}
