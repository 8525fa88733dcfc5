package com.ibm.cic.dev.core.model.util;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.model.IAuthorAssembly;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorFix;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOffering;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.IAuthorSU;
import com.ibm.cic.dev.core.model.ICICWorkspace;
import com.ibm.cic.dev.core.model.IRepositoryProject;
import com.ibm.cic.dev.core.model.internal.ModelUtility;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

/**
 * Static helpers over the authoring model: tag names, artifact type codes, version matching and
 * collecting offering IDs from workspace repositories.
 */
public class ModelUtils {
	
	public static final String ZIP = "zip"; //$NON-NLS-1$
	public static final String FEATURE = "feature";   //$NON-NLS-1$
	public static final String PLUGIN = "plugin";   //$NON-NLS-1$
	public static final String FILE = "file";   //$NON-NLS-1$

	/**
	 * Find the enclosing content of an item: the nearest offering or fix,
	 * or the nearest assembly/SU (its offering or fix parent, if it has one).
	 */
	@SuppressWarnings("deprecation")
	public static IAuthorItem findParentContent(IAuthorItem self) {
		// Walks up the parent chain. A null argument, or a chain that ends without an offering,
		// fix, assembly or SU, gives null.
		while (self != null) {
			if (self instanceof IAuthorOffering || self instanceof IAuthorFix) {
				return self;
			} else if (self instanceof IAuthorAssembly || self instanceof IAuthorSU) {
				// An assembly or SU directly under an offering or fix reports that parent, so it
				// resolves to its enclosing offering or fix. Otherwise the assembly or SU is
				// itself the content.
				if (self.getParent() instanceof IAuthorOffering || self.getParent() instanceof IAuthorFix) {
					return self.getParent();
				}
				return self;
			}
			// The cast assumes every parent of a non-content item is an IAuthorItem or null. Any
			// other parent type throws ClassCastException.
			self = self.getParent();
		}
		return null;
	}
	
	/**
	 * Return the <code>String</code> used to represent T in 'Tag' 
	 * 
	 * <br /> <br /> For example, for an Offering <code>getTagName</code> would return the <code>String = "offering"</code> 
	 *  
	 * @param item - an IItem entry
	 * @return <code>String</code> - the tag name used for the provided item 
	 */
	public static String getTagName(IAuthorItem item) {
		// Only the codes listed below have a tag name. Any other code falls through to null.
		byte type = item.getType();
		switch (type) {
		  case IAuthorItem.TYPE_OFFERING:
		    return "offering"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_SU:
			return "su"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_ISE:
		    return "includedShareableEntity"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_REQ_SHARE_ENT:
			return "requiredShareableEntity"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_FEATURE:
			return "feature"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_FEATUREGROUP:
			return "featureGroup"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_INC_SELECTOR:
			return "includedSelector"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_REQ_SELECTOR:
			return "requiredSelector"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_SELECTOR:
			return "selector"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_IU:
			return "iu"; //$NON-NLS-1$
		  case IAuthorItem.TYPE_ASSEMBLY:
			return "assembly"; //$NON-NLS-1$
		}
		return null; // This shouldn't happen
	}
	
	/**
	 * Returns a String representation (without the namePrefix) for a 
	 * given IAuthorItem, IOffering, IAssembly, IShareableUnit, 
	 * IIncludedShareableEntity, IRequiredShareableEntity, IContentSelector
	 * or IInstallableUnit. 
	 * 
	 * @param item
	 * @return A string or null 
	 */
	public static String getTagName(Object item){
		//IAuthorItem represents a model at the project scope
		if(item instanceof IAuthorItem){
			// Author items are resolved by their type code, not by interface, so they go through
			// the byte overload.
			return getTagName((IAuthorItem) item);
		}
		//Models from the offering(s) scope
		else if(item instanceof IOffering)
			return "offering"; //$NON-NLS-1$
		else if(item instanceof IAssembly)
			return "assembly"; //$NON-NLS-1$
		else if(item instanceof IShareableUnit)
			return "su"; //$NON-NLS-1$
		else if(item instanceof IIncludedShareableEntity)
			return "includedShareableEntity"; //$NON-NLS-1$
		else if(item instanceof IRequiredShareableEntity)
			return "requiredShareableEntity"; //$NON-NLS-1$
		else if(item instanceof IContentSelector)
			return "selector"; //$NON-NLS-1$
		else if (item instanceof IInstallableUnit)
			return "iu"; //$NON-NLS-1$
		else
			return null; //This shouldn't happen. 
	}
	
	/**
	 * Returns the simple artifact type for an artifact namespace.
	 * @param ns namespace
	 * @return simple artifact type
	 */
	public static byte getSimpleArtifactTypeFromNS(String ns) {
		// The namespace match is exact and case-sensitive. Null or any unlisted namespace gives 6.
		if ("native".equals(ns)) { //$NON-NLS-1$
			return 3;
		}
		else if ("plugin".equals(ns)) { //$NON-NLS-1$
			return 1;
		}
		else if ("feature".equals(ns)) { //$NON-NLS-1$
			return 2;
		}
		return 6;
	}

	/**
	 * Returns the simple artifact type from a Type string. The type string is inside an artifact 
	 * tag with type="foo"
	 * @param s Type string
	 * @return
	 */
	public static byte getSimpleArtifactTypeFromTypeStr(String s) {
		// These codes differ from getSimpleArtifactTypeFromNS. Here "file" is 4 and "zip" is 3,
		// while there the namespace "native" is 3.
		if (FILE.equals(s))
			return 4;
		else if (ModelUtils.PLUGIN.equals(s))
			return 1;
		else if (ModelUtils.FEATURE.equals(s))
			return 2;
		else if (ModelUtils.ZIP.equals(s))
			return 3;
		else
			return 6;
	}

	/**
	 * Returns the type string from a simple artifact type. For other types, 
	 * we return null.
	 * @param simpleType Simple artifact type
	 * 			See {@link com.ibm.cic.common.core.model.IArtifact}
	 * @return
	 */
	public static String getTypeStringFromSimpleArtType(byte simpleType) {
		// Inverse of getSimpleArtifactTypeFromTypeStr for codes 1 to 4. Code 6 and any other code
		// give null, so an unknown type string does not round-trip.
		switch (simpleType) {
			case 4 : return FILE;
			case 1 : return PLUGIN;
			case 3: return ZIP;
			case 2: return ModelUtils.FEATURE;
		}
		return null;
	}
	
	/**
	 * Maps the authoring-side codes 24 to 27 to the same type strings as the simple codes. Any
	 * other code gives null.
	 */
	public static String getTypeStrFromAuthorArtifactType(byte type) {
		
		//authoring-side types of artifacts found in artifacts.xml
		switch (type) {
		case IAuthorItem.TYPE_PLUGIN_ARTIFACT:			
			return PLUGIN;
		case IAuthorItem.TYPE_FEATURE_ARTIFACT:
			return FEATURE;
		case IAuthorItem.TYPE_NATIVE_ARTIFACT:
			return ZIP;
		case IAuthorItem.TYPE_FILE_ARTIFACT:
			return FILE;
		}
		
		return null;
	}
	
	/**
	 * Two work units, one per search. done() in finally closes the task even if either search
	 * throws.
	 */
	public static void findOfferingIdsInWorkspaceRepositories(Set<String> ret,	IProgressMonitor monitor) {
		try {
			monitor.beginTask(Messages.ModelUtility_Search_For_Offerings_In_Workspace_Projects, 2);
			findOfferingIdsInAuthoringProjectRepositories(ret, new SubProgressMonitor(monitor, 1));
			findOfferingIdsInRepositoryProjectRepositories(ret, new SubProgressMonitor(monitor, 1));
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * All the offering IDs in authoring projects repositories will be added
	 * to the IDs set
	 * 
	 * @param offeringIds the set of existing Offering IU Ids
	 * @param monitor
	 */
	public static void findOfferingIdsInAuthoringProjectRepositories(Set<String> offeringIds, SubProgressMonitor monitor) {
		IRepository localRepo;
		// Every repository added to this group is removed in finally, so none stays registered
		// after the search, even on failure.
		RepositoryGroup localRepoGroup = new RepositoryGroup(String.valueOf(Thread.currentThread().getId()));
		try{
			ICICWorkspace workspace = CICDevCore.getDefault().getWorkspace();
			IAuthorProject[] allCAs = workspace.getAuthorProjects();
			monitor.beginTask(Messages.ModelUtility_Search_For_Offerings_In_Authoring_projects, allCAs.length);
			for (IAuthorProject project : allCAs) {
				IPath outputLoc = project.getOutputLocation();
	
				IResource member;
				member = project.getProject().findMember(outputLoc);
				// A project whose output location has no workspace member is skipped but still
				// uses its work unit. This keeps the total equal to the project count.
				if (member == null) {
					monitor.worked(1);
					continue;
				}
				localRepo = localRepoGroup.addExistingRepository(member.getLocation().toOSString(), false);
				if (localRepo != null){
					List<IOffering> offerings = localRepo.getAllOfferings(new SubProgressMonitor(monitor, 1));
					for (int offeringsIndex = 0; offeringsIndex < offerings.size(); offeringsIndex++){
						IOffering offering =  offerings.get(offeringsIndex);
						// Adding to a Set drops IDs that occur in several projects.
						offeringIds.add(offering.getIdentity().getId());
					}	
				}else{
					// A repository that could not be added still uses its one work unit.
					monitor.worked(1);
				}
			}			
		}finally {
			localRepoGroup.removeAllRepositories();
			monitor.done();
		}
	}

	/**
	 * All the offering IDs in repository projects repositories will be added
	 * to the IDs set
	 * 
	 * @param offeringIds the set of existing Offering IU Ids
	 * @param monitor
	 */
	public static void findOfferingIdsInRepositoryProjectRepositories(	Set<String> offeringIds, IProgressMonitor monitor) {
		try {
			IRepository localRepo;
			ICICWorkspace workspace = CICDevCore.getDefault().getWorkspace();
			IRepositoryProject[] allRPs = workspace.getRepositoryProjects();

			monitor.beginTask(Messages.ModelUtility_Search_For_Offerings_In_Repository_projects, allRPs.length * 1);

			for (IRepositoryProject project : allRPs) {
				localRepo = project.getTargetRepository(true);

				// A project without a target repository reports no work. done() in finally closes
				// the remaining units.
				if (localRepo != null) {
					List<IOffering> offerings = localRepo.getAllOfferings(new SubProgressMonitor(monitor, 1));
					for (int offeringsIndex = 0; offeringsIndex < offerings.size(); offeringsIndex++) {
						IOffering offering = offerings.get(offeringsIndex);
						offeringIds.add(offering.getIdentity().getId());
					}
				}
			}
		} finally {
			monitor.done();
		}
	}
	
	public static String formatDisplayString(String id, String version){
		return ModelUtility.formatDisplayString(id, version);
	}

	/**
	 * Returns true if the IU has a property "replace.metadata" set.
	 * @param iuItem IU
	 * @return
	 */
	public static boolean isReplacementIU(IXMLTextModelItem iuItem) {
		// Only the presence of the named property counts; its value is never examined.
		IXMLTextModelItem[] props = iuItem.getChildrenByName("property"); //$NON-NLS-1$
		for (IXMLTextModelItem prop : props) {
			if ("replace.metadata".equals(prop.getAttributeValue("name"))) //$NON-NLS-1$ //$NON-NLS-2$
				return true;
		}
		return false;
	}
	
	/**
	 * Checks that the two contents have an identical ID, and that their versions match.
	 */
	public static boolean matchesInIdAndVersion(String id1, String version1, String id2, String version2){
		// id1 must be non-null. A null id2 simply gives false.
		if(id1.equals(id2) && matchesVersion(version1, version2)){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks that the two contents have an identical ID, and that their versions match.
	 */
	public static boolean matchesInIdAndVersion(String id1, Version version1, String id2, Version version2){
		if(id1.equals(id2) && matchesVersion(version1, version2)){
			return true;
		}
		return false;
	}
	
	/**
	 * Checks that the two contents have an identical ID, and that their versions match.
	 * 
	 * Handles wildcard versions.
	 */
	public static boolean matchesInIdAndVersion(IAuthorContent content, String id, Version version){
		return matchesInIdAndVersion(content.getId(), content.getVersion(), id, version);
	}

	/**
	 * Checks that the two versions match.
	 * 
	 * Handles wildcard versions.
	 */
	public static boolean matchesVersion(Version version1, Version version2) {		
		// Only version2 acts as a wildcard. A null version2 matches anything; otherwise the
		// versions must be equal or version2 must be the wildcard version. A null version1 fails
		// against any non-null version2, even the wildcard, so swapping the arguments can change
		// the result.
		if(version1 == null && version2 != null){
			return false;
		}else if(version2 != null && version2.compareTo(version1) != 0){
			if(!(CoreNomenclature.WILDCARD_VERSION.compareTo(version2) == 0)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks that the two versions match.
	 * 
	 * Handles wildcard versions.
	 */
	public static boolean matchesVersion(String version1, String version2) {
		
		// A null version2 matches anything. Otherwise the strings must be equal as text, or
		// version2 must parse to the wildcard version. Because the comparison is textual, "1.0"
		// and "1.0.0" do not match here.
		Version v2 = IndexUtils.safeToVersion(version2);

		if(version2 != null && !version2.equals(version1)){
			if(v2 == null || !(CoreNomenclature.WILDCARD_VERSION.compareTo(v2) == 0)){
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the artifact element was/is generated
	 * @param artifactElem XML item representing an artifact element (zip, feature, etc.)
	 * @return true if it is, otherwise false
	 */
	public static boolean isGeneratedArtifact(IXMLTextModelItem artifactElem) {
		// Only zip elements can count as generated, and only when they have at least one
		// zipfileset child. The element name match is case-sensitive.
		if(!artifactElem.getName().equals("zip")) { //$NON-NLS-1$
			return false;
		}
		IXMLTextModelItem[] fileSets = artifactElem.getChildrenByName("zipfileset"); //$NON-NLS-1$
		if(fileSets.length != 0) {
			return true;
		}
		return false;
	}


}
