/*
 * Builds a fix from the difference between a base offering and a target offering. computeFullFix
 * expands both offerings into content collections and has FixDiff pick the shareable entities and
 * fragments for the fix, plus the items it finds equivalent. createIFix then turns that list into
 * an IFix with one assembly. The steps share state through fields, so createIFix needs
 * computeFullFix to have run first, and the getters return null until it has.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.ICicModelFactory;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.IFixInternal;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Creates a fix by comparing the contents of a base offering with a target offering
 */

public class FullFix {
	private ArrayList fixSEsOrSUFs;
	private ContentCollection baseCollection ;
	private ContentCollection targetCollection;
	private ShareableItemSetEquivalent equivalentItems;
	private IFix fix;
	
	IStatus computeFullIFix(IRepositoryGroup service, IOffering baseOffering, IOffering targetOffering, 
			String fixId, String fixVersionString, String fixName, File dirDumpComparedSEs,
			boolean createEnhancedFix, IProgressMonitor monitor) {
		// The monitor is split 5:20, so validation takes 5/25 of the work and the fix computation
		// takes the rest.
		SplitProgressMonitor spm=new SplitProgressMonitor(monitor, new int[]{5,20});
		IStatus status=CreateFixUtil.validate(service, new IContent[]{baseOffering, targetOffering}, spm.next());
		// The method returns early only on error or cancel severity; on any other severity it
		// continues and returns the validation status.
		if(status.matches(IStatus.ERROR | IStatus.CANCEL)){
			return status;
		}
		computeFullIFix( baseOffering, targetOffering, 
				 fixId, fixVersionString, fixName, dirDumpComparedSEs, createEnhancedFix, spm.next());
		return status;
		
	}
	
	void computeFullIFix(IOffering baseOffering, IOffering targetOffering, 
			String fixId, String fixVersionString, String fixName, File dirDumpComparedSEs,
			boolean createEnhancedFix, IProgressMonitor monitor) {
		computeFullFix( baseOffering, targetOffering, dirDumpComparedSEs, monitor);
		createIFix(  fixId, fixVersionString, fixName, baseOffering, createEnhancedFix);
		
	}
	
	public void computeFullFix(IOffering baseOffering, IOffering targetOffering, File dirDumpComparedSEs, IProgressMonitor monitor) {
		// The weights 10, 10 and 100 give each collection expansion 10/120 of the work and the
		// diff 100/120.
		SplitProgressMonitor spm=new SplitProgressMonitor(monitor, new int[]{10, 10, 100});
		try{
			baseCollection=new ContentCollection(baseOffering, null, 2, false, spm.next());
			// Only the target collection keeps its expander, because createIFix later reads the
			// target expander's shareable entity map.
			baseCollection.setKeepExpander(false);
		
			targetCollection=new ContentCollection(targetOffering, null, 2, false, spm.next());
			targetCollection.setKeepExpander(true);
		
			// Half the target size is only a starting capacity, and the list grows as FixDiff adds
			// to it.
			fixSEsOrSUFs=new ArrayList(targetCollection.size()/2);
	 
			FixDiff computeFixSEs = FixDiff.computeFixSEsOrSUFS(dirDumpComparedSEs, baseCollection, targetCollection, fixSEsOrSUFs,spm.next());
			equivalentItems=computeFixSEs.getEquivalentSEsOrSUFs();
		}finally{
			// The monitor is marked done in a finally block so it completes even when a collection
			// or the diff throws.
			spm.done();
		}
	}
	
	public ShareableItemSetEquivalent getEquivalentItems(){
		return equivalentItems;
	}
	
	public ArrayList getFixSEsOrSUFs(){
		return fixSEsOrSUFs;
	}
	
	public IFix getIFix(){
		return fix;
	}
	
	public ContentCollection getBaseCollection(){
		return baseCollection;
	}
	
	/**
	 * @return the collection of target content from the target offering
	 */
	public ContentCollection getTargetCollection(){
		return targetCollection;
	}

	private void createIFix( String fixId, String fixVersionString, String fixName, IOffering baseOffering,
			boolean createEnhancedFix) {
		// The target expander exists only because computeFullFix set keepExpander on the target
		// collection.
		SelectorExpander targetExpander = targetCollection.getExpander();
		SelectorExpander.ShareableEntityMap expanderSEMap = targetExpander.getShareableEntityMap();
		ICicModelFactory f = CicFactory.getInstance();
        // The version string must parse as an OSGi version, or Version throws
        // IllegalArgumentException before any fix is created.
        Version fixVersion=new Version(fixVersionString);
        fix = f.createFix(new SimpleIdentity(fixId), fixVersion );
        
        fix.setInformation(new Information(fixName));
        
        //now create an assembly containing SEs and SUFs that are from SEs that are in the target but not base
        ICicModelFactory factory=CicFactory.getInstance();
        // An enhanced fix names the base offering as applicable through a range that is inclusive
        // at both ends. For base version 1.0.0 that range is [1.0.0,1.0.0], so it matches only
        // that exact version. Otherwise the base identity and version are stored as internal
        // fields.
        if (createEnhancedFix) {
	        //add applicable offering
	        fix.addApplicableOffering(factory.createFixApplicableOffering(baseOffering.getIdentity(), 
	        						new VersionRange(baseOffering.getVersion(), true, baseOffering.getVersion(), true)));
        } else {
        	((IFixInternal)fix).setInternalOfferingId(baseOffering.getIdentity());
        	((IFixInternal)fix).setInternalOfferingVersion(baseOffering.getVersion());
        }
        
        // The assembly id is derived from the fix id, so "myfix" gives "myfix_asm", and it shares
        // the fix version.
        IAssembly asm = f.createAssembly(new SimpleIdentity(fixId+"_asm"), fixVersion);
        fix.setAssembly(asm);
        IIncludedShareableEntity ise;
        IIncludedSuFragment isuf;
       
        //selector so the assembly can be expanded
        asm.addSelector(f.createShareableEntitySelector(new SimpleIdentity("fixSelector")));
        
        //Now add children
        Iterator iter=fixSEsOrSUFs.iterator();
        while(iter.hasNext()){
        	Object o=iter.next();
        	// Each list element is taken as a fragment if it is an ISuFragment, and otherwise it
        	// is cast to IShareableEntity, so any other type would raise ClassCastException.
        	if(o instanceof ISuFragment){
        		ISuFragment suf=(ISuFragment)o;
        		isuf=CreateFixUtil.createISUF(suf);
        		asm.addChild(isuf);
        	}else{
        		//must be SE
        		IShareableEntity se=(IShareableEntity)o;
        		// The expander's entity map is passed so the included entity is built against the
        		// target's expanded content.
        		ise=CreateFixUtil.createISE(expanderSEMap, se); 
        		asm.addChild(ise);
        	}
        }
        // Pruning runs only after every child has been added, with the same list that built the
        // assembly.
        CreateFixUtil.pruneFix(fix, fixSEsOrSUFs);
	}
}
