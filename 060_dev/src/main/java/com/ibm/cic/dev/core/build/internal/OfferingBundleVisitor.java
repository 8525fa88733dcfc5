/*
 * Replaces each offeringBundle child of an offering or fix with a generated eclipse iu element
 * that points at the highest matching plugin version found in the registered artifact sources.
 * Sources must be added through addArtifactSource before visiting, because resolvePlugin searches
 * only those. visit returns true for the root item and false for every other item, and it expands
 * bundles only for offering and fix items. Any failure is reported through addError and leaves
 * that offeringBundle where it was.
 */
package com.ibm.cic.dev.core.build.internal;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.build.IStatusCollector;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.simplified.api.IArtifactSource;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;
import com.ibm.cic.dev.core.tools.DevCoreTools;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLElementVisitor;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Source transformer that expands offeringBundle elements of offerings and fixes into eclipse plugin IUs.
 */
public class OfferingBundleVisitor extends BuildVisitor implements IXMLElementVisitor {
	/**
	 * Holds IArtifactSource objects in the order they were added; resolvePlugin scans all of them,
	 * and with no sources every bundle is reported as missing.
	 */
	private ArrayList fSources;
	
	
	/**
	 * Creates an OfferingBundleVisitor
	 * @param currentFile The file being visited
	 * @param collector The status collector
	 */
	public OfferingBundleVisitor(String currentFile, IStatusCollector collector){
		super(currentFile,collector);
		fSources = new ArrayList();
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.IXMLElementVisitor#visit(com.ibm.cic.dev.xml.core.model.IXMLTextModelItem)
	 */
	public boolean visit(IXMLTextModelItem item) {
		if(item.isRoot()) {
			return true;
		}
		// Only direct offeringBundle children are expanded; bundles nested deeper are not looked
		// at.
		if("offering".equals(item.getName()) || "fix".equals(item.getName())){ //$NON-NLS-1$ //$NON-NLS-2$
			IXMLTextModelItem [] children = item.getChildren();
			for(int i=0;i<children.length;i++){
				if("offeringBundle".equals(children[i].getName())){ //$NON-NLS-1$
					expandTag(children[i]);
				}
			}
			return false;
		}
		return false;
	}
	
	private void expandTag(IXMLTextModelItem item){
		IXMLTextModelItem parent = item.getParent();
		// The bundle is swapped out through its parent, so with no parent it can't be replaced and
		// only an error is recorded.
		if(parent==null){
			addError(com.ibm.cic.dev.core.internal.Messages.OfferingBundleVisitor_errXMLError,item);
			return;
		}
		
		String id = item.getAttributeValue("id"); //$NON-NLS-1$
		VersionRange tol = IndexUtils.safeToRange(item.getAttributeValue("tolerance")); //$NON-NLS-1$
		// Treat wildcard tolerance the same as missing
		if (tol != null && CoreNomenclature.WILDCARD_VERSION_RANGE.equals(tol)) {
			tol = null;
		}
		
		ISimpleArtifact art = resolvePlugin(id,tol);
		// The error names the tolerance only when one was given; a missing or wildcard tolerance
		// gets the message with the id alone.
		if(art == null){
			if(tol != null){
				addError(com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.OfferingBundleVisitor_errMissingPlugin1,id,tol.toString()),item);
			}else{
				addError(com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.OfferingBundleVisitor_errMissingPlugin2,id),item);
			}
			return;
		}
		IXMLTextModelItem iu = null;
		try {
			// createIU throws when no key can be derived for the artifact, and its message becomes
			// the error for this bundle.
			iu = createIU(item, art);
		} catch (Exception e) {
			addError(e.getMessage(),item);
			return;
		}
		
		// The swap happens only after the iu is fully built, so a failed lookup or key leaves the
		// original element untouched.
		parent.removeChild(item);
		parent.addChild(iu);
	}
	
	/**
	 * Builds an iu with the artifact id and adapterId eclipse, adds each child of the
	 * offeringBundle to it, then appends adapterSpecificData holding an artifact (type plugin, key
	 * and an optional copied exploded value) and an agentBundle with the resolved id and version.
	 */
	private IXMLTextModelItem createIU(IXMLTextModelItem ob,ISimpleArtifact af) throws Exception {
		IXMLTextModelItem iu = CicXMLCore.getDefault().createItem("iu"); //$NON-NLS-1$
		iu.setAttributeValue("id",af.getId()); //$NON-NLS-1$
		iu.setAttributeValue("adapterId","eclipse"); //$NON-NLS-1$ //$NON-NLS-2$
		String expVal = ob.getAttributeValue("exploded"); //$NON-NLS-1$
		IXMLTextModelItem [] children = ob.getChildren();
		for(int i=0;i<children.length;i++){
			iu.addChild(children[i]);
		}
		
		IXMLTextModelItem adapterSpec = CicXMLCore.getDefault().createItem("adapterSpecificData"); //$NON-NLS-1$
		iu.addChild(adapterSpec);
		IXMLTextModelItem artifact = CicXMLCore.getDefault().createItem("artifact"); //$NON-NLS-1$
		if (expVal != null) {
			artifact.setAttributeValue("exploded", expVal); //$NON-NLS-1$
		}
		adapterSpec.addChild(artifact);
		artifact.setAttributeValue("type","plugin"); //$NON-NLS-1$ //$NON-NLS-2$
		
		String key = DevCoreTools.getKey(af);
		if(key == null){
			throw new Exception(com.ibm.cic.dev.core.internal.Messages.bind(com.ibm.cic.dev.core.internal.Messages.OfferingBundleVisitor_errKeyFailure, af.getId(),af.getVersion()));
		}
		artifact.setAttributeValue("key",key); //$NON-NLS-1$
		
		IXMLTextModelItem agentBundle = CicXMLCore.getDefault().createItem("agentBundle"); //$NON-NLS-1$
		adapterSpec.addChild(agentBundle);
		agentBundle.setAttributeValue("id",af.getId()); //$NON-NLS-1$
		agentBundle.setAttributeValue("version",af.getVersion().toString()); //$NON-NLS-1$
		return iu;
	}
	
	
	/**
	 * Passes the tolerance straight to findAll, so it is null when none was given. Among all hits
	 * the strictly higher version wins and ties keep the earlier one; for example, hits 1.0.0,
	 * 1.2.0 and 1.2.0 from two sources yield the first 1.2.0.
	 */
	public ISimpleArtifact resolvePlugin(String id, VersionRange tolerance) {
		
		Iterator iter = fSources.iterator();
		ISimpleArtifact match = null;
		while(iter.hasNext()){
			IArtifactSource s = (IArtifactSource)iter.next();
			// type 1 is an eclipse plugin
			ISimpleArtifact [] arts = s.findAll((byte) 1,id,tolerance);
			for(int i=0;i<arts.length;i++){
				if(match==null){
					match = arts[i];
				}else{
					if(arts[i].getVersion().compareTo(match.getVersion()) > 0){
						match = arts[i];
					}
				}
			}
		}
		return match;
	}
	
	public void addArtifactSource(IArtifactSource src) {
		fSources.add(src);
	}

}
