package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IContent;

import org.eclipse.core.runtime.IPath;

/**
 * A LayoutPolicy define the directory [repository organization] structure for a repository.
 * The class determines where various elements will be placed in the repository directory structure.
 * 
 * <p> A LayoutPolicy considers a directory structure to have (up to) two levels.
 * The first level is called the <b>prefix path</b>, which is the common part of any path to any metadata element in that repository,
 * and which exists below the top level metadata in the repository. For example, in CEJ2, the prefix is a single folder named
 * after the repository. In this base class, the prefix path is empty.
 * <p>Secondly, the metadata directory structure is <i>optionally</i> separated into well-defined metadata <b>regions</b>. For 
 * example, a region may be defined for assemblies (such as features), one for offerings (products), etc. When a region is 
 * used, the prefix path comes before the region (i.e. "prefix" is the common ancestor for all regions).
 * </p>
 */

public abstract class LayoutPolicy {

	//CIC preferences definitions
	/** The LayoutPolicy id key */
	public static final String KEY_ID = "LayoutPolicy"; //$NON-NLS-1$

	/** The LayoutPolicy Version Key */
	public static final String KEY_VERSION = "LayoutPolicyVersion"; //$NON-NLS-1$

	/** Top-level ShareableEntity directory (sometimes called 'se') */
	public static final String SUBDIR_SHAREABLE_ENTITIES = "ShareableEntities"; //$NON-NLS-1$

	/** Top-level Fix directory */
	public static final String SUBDIR_FIXES = "Fixes"; //$NON-NLS-1$

	/** Top-level NLS files directory */
	public static final String SUBDIR_NL = "nl/"; //$NON-NLS-1$

	/** NLS file name */
	public static final String SUBDIR_NL_FILE =  "messages"; //$NON-NLS-1$

	/** Top-level directory name for offerings */
	public static final String SUBDIR_OFFERINGS = "Offerings"; //$NON-NLS-1$

	// true values
	private IRepository m_repository;

	/** empty string, characteristic of the name field of the root metadata object, and for root-level elements such as the file repository
	 * itself (where prefix elements are not used). */
	public static final String EMPTY_STR = ""; //$NON-NLS-1$
	/** Empty location object */
	public static final ICicLocation EMPTY_LOCATION =  new CicFileLocation(EMPTY_STR); 
	/** Metadata Map subdirectory */
	static public final String SUB_PREFERENCES_METADATA_MAP = "MetadataMap"; //$NON-NLS-1$

	// calculated values
	private ICicLocation m_relativeDirectoryPrefix;
	/**
	 * These fully qualified and relative locations are built lazily on first use and kept until
	 * reset(); a subclass that changes its prefix or repository location must call reset() or
	 * these keep the old paths.
	 */
	ICicLocation m_fqTopBaseLocation;
	ICicLocation m_fqTopNLSLocation;
	ICicLocation m_fqTopSeLocation;
	ICicLocation m_fqTopFixLocation;
	ICicLocation m_fqTopOfferingLocation;
	ICicLocation m_relativeTopSeDir;
	ICicLocation m_relativeTopNLSDir;
	ICicLocation m_relativeTopFixDir;
	ICicLocation m_relativeTopOfferingDir;

	/**
	 * Element type codes; TYPE_UNKNOWN is -1 so it can never collide with the positive codes.
	 */
	static final int TYPE_UNKNOWN = -1;
	static final int TYPE_OFFERING  = 1;
	static final int TYPE_ASSEMBLY  = 2;
	static final int TYPE_SU        = 3;
	static final int TYPE_SE        = 4;
	static final int TYPE_FIX       = 5;

	public static final String CONFIG_PREF_OFFERING = "RECOMMENDED_OFFERING_"; //$NON-NLS-1$

	// model interfaces, looked up by name on first use
	static Class offeringClass = null;
	static Class shareableEntityClass = null;
	static Class assemblyClass = null;
	static Class shareableUnitClass = null;
	static Class fixClass = null;
	static Class installableUnitClass = null;
	static Class includedShareableEntityClass = null;

	/** Creates a layout policy for the given repository.
	 * 
	 * @param repository
	 */
	public LayoutPolicy(IRepository repository) { 
		m_repository = repository;
	}

	/** Get the repository implementation */
	protected IRepository getRepository() { 
		return m_repository;
	}

	/** Get the relative directory prefix */
	protected ICicLocation getRelativeDirectoryPrefix() { 
		// An unset prefix falls back to the empty location, so the base class puts every region
		// directly under the repository root, for example "Fixes" rather than "prefix/Fixes".
		if (m_relativeDirectoryPrefix == null) { 
			m_relativeDirectoryPrefix = EMPTY_LOCATION;
		} 
		return m_relativeDirectoryPrefix;
	}
	
	/** Get Id 
	 * @return id*/
	abstract public String getId();

	/** Get Layout Policy version*/
	abstract public String getVersion();

	/** Set the default site information. */
	public void setDefaultSiteInformation() { 
		// Both the id and version are written, so a reader of the site properties can tell which
		// policy and which version laid out the repository.
		getRepository().getSiteProperties().setProperty(KEY_ID, getId());
		getRepository().getSiteProperties().setProperty(KEY_VERSION, getVersion());
	}

	/**
	 * Get the relative path to the top-level fix directory portion of this layout policy. 
	 * It equals the prefix, plus the Fixes region.
	 * @return relativePath to a fix
	 */
	public ICicLocation getRelativeTopFixDirPath() { 
		if (m_relativeTopFixDir == null) {
			// With the default empty prefix this is just "Fixes"; a subclass prefix such as
			// "repo/" gives "repo/Fixes".
			m_relativeTopFixDir = getRelativeDirectoryPrefix().append(SUBDIR_FIXES);
		}
		return m_relativeTopFixDir;
	}

	/**
	 * Get the relative path to the top level offering directory of this layout policy. 
	 * It equals the prefix, plus the Offerings region.
	 * @return relativePath to top level offering directory
	 */
	public ICicLocation getRelativeTopOfferingDirPath() {
		if (m_relativeTopOfferingDir == null) {
			m_relativeTopOfferingDir = getRelativeDirectoryPrefix().append(SUBDIR_OFFERINGS);
		}
		return m_relativeTopOfferingDir;
	}
	
	/**
	 * Get the relative path to the top-level shareable entity directory portion of this layout policy. 
	 * It equals the prefix, plus the ShareableEntities region.
	 * @return relativePath to top level shareable entity directory
	 */
	public ICicLocation getRelativeTopSeDirPath() { 
		if (m_relativeTopSeDir == null) {
			m_relativeTopSeDir = getRelativeDirectoryPrefix().append(SUBDIR_SHAREABLE_ENTITIES);
		}
		return m_relativeTopSeDir;
	}
	
	/** 
	 * Get the top-level shareable unit directory
	 * @return relativePath to Shareable Unit
	 */
	public ICicLocation getRelativeTopSuDirPath() { 
		// Shareable units, assemblies and installable units all share the shareable entity region
		// rather than having their own.
		return getRelativeTopSeDirPath();
	}

	/**
	 * Get the relative path to the top-level assembly directory portion of this layout policy. 
	 * Assemblies share the shareable entity directory.
	 * @return relativePath to the top assembly directory
	 */
	public ICicLocation getRelativeTopAssemblyDirPath() { 
		return getRelativeTopSeDirPath();
	}

	/** 
	 * Get the top-level installable unit directory
	 * @return relativePath to Installable Unit
	 */
	public ICicLocation getRelativeTopIuDirPath() { 
		return getRelativeTopSeDirPath();
	}
	
	/** 
	 * Get the top-level directory for zipped NLS sources
	 * @return relativePath to NLS sources
	 */
	public ICicLocation getRelativeTopNLSDirPath() {
		if (m_relativeTopNLSDir == null) {
			m_relativeTopNLSDir = getRelativeDirectoryPrefix().append(SUBDIR_NL);
		}
		return m_relativeTopNLSDir;
	}

	/**
	 * Get the fully qualified top level directory for the given element class.
	 * 
	 * @param elementClass
	 * @return the fully qualified top directory path, or null if the class is not known
	 */
	public final ICicLocation getFQTopDirPath(Class elementClass) {
		// The checks run in a fixed order and the first interface the class is assignable to wins,
		// so a type implementing several of them gets the directory of the earliest check.
		if (offeringClass == null) {
			try {
				offeringClass = Class.forName("com.ibm.cic.common.core.model.IOffering");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// A missing model interface is raised as an Error rather than returning null, so
				// callers only ever see null for a class that matches none of the interfaces.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (offeringClass.isAssignableFrom(elementClass)) {
			return getFQTopOfferingDirPath();
		}

		if (shareableEntityClass == null) {
			try {
				shareableEntityClass = Class.forName("com.ibm.cic.common.core.model.IShareableEntity");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (shareableEntityClass.isAssignableFrom(elementClass)) {
			return getFQTopSeDirPath();
		}

		if (assemblyClass == null) {
			try {
				assemblyClass = Class.forName("com.ibm.cic.common.core.model.IAssembly");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (assemblyClass.isAssignableFrom(elementClass)) {
			return getFQTopAssemblyDirPath();
		}

		if (shareableUnitClass == null) {
			try {
				shareableUnitClass = Class.forName("com.ibm.cic.common.core.model.IShareableUnit");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (shareableUnitClass.isAssignableFrom(elementClass)) {
			return getFQTopSuDirPath();
		}

		if (fixClass == null) {
			try {
				fixClass = Class.forName("com.ibm.cic.common.core.model.IFix"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (fixClass.isAssignableFrom(elementClass)) {
			return getFQTopFixDirPath();
		}

		// Unlike getRelativeTopDirPath, installable units are not matched here, so an installable
		// unit class that is none of the other types gives null.
		return null;
	}
	
	/**
	 * Get the top level directory for the given element, relative to the root of the repository.
	 * 
	 * @param elementClass
	 * @return the relative top directory path
	 */
	public final ICicLocation getRelativeTopDirPath(Class elementClass) {
		ICicLocation result = null;
		
		if (offeringClass == null) {
			try {
				offeringClass = Class.forName("com.ibm.cic.common.core.model.IOffering");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (offeringClass.isAssignableFrom(elementClass)) {
			return getRelativeTopOfferingDirPath();
		}

		if (shareableEntityClass == null) {
			try {
				shareableEntityClass = Class.forName("com.ibm.cic.common.core.model.IShareableEntity");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (shareableEntityClass.isAssignableFrom(elementClass)) {
			return getRelativeTopSeDirPath();
		}

		if (assemblyClass == null) {
			try {
				assemblyClass = Class.forName("com.ibm.cic.common.core.model.IAssembly");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (assemblyClass.isAssignableFrom(elementClass)) {
			return getRelativeTopAssemblyDirPath();
		}
		
		if (shareableUnitClass == null) {
			try {
				shareableUnitClass = Class.forName("com.ibm.cic.common.core.model.IShareableUnit");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (shareableUnitClass.isAssignableFrom(elementClass)) {
			return getRelativeTopSuDirPath();
		}
		
		if (fixClass == null) {
			try {
				fixClass = Class.forName("com.ibm.cic.common.core.model.IFix"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (fixClass.isAssignableFrom(elementClass)) {
			return getRelativeTopFixDirPath();
		}
		
		if (installableUnitClass == null) {
			try {
				installableUnitClass = Class.forName("com.ibm.cic.common.core.model.IInstallableUnit"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// Installable units are checked last, so a type that is also an offering, fix or shareable
		// entity is placed by that earlier match.
		if (installableUnitClass.isAssignableFrom(elementClass)) {
			//IUs go into the shareable entities directory
			return getRelativeTopSeDirPath();
		}
		
		//if we still don't know, return nothing;
		return result;
	}
	
	/**
	 * Get the top level relative directory for the given object, relative to the root of the repository. The
	 * directory is relative to the top directory for this type of location, so it includes directories
	 * such as 'Offerings', 'Fixes', etc. from the layout policy.
	 * @param content the IContent element that is being looked at.
	 * @return the top level directory for the content element, relative to the root of the repository.
	 */
	public String getRelativeTopDir(IContent content) {
		// Stays null when no interface matches, which callers receive after the trace message.
		String result = null;
		
		if (offeringClass == null) {
			try {
				offeringClass = Class.forName("com.ibm.cic.common.core.model.IOffering");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (offeringClass.isInstance(content)) {
			return getRelativeTopOfferingDirPath().toString();
		}
		
		// This method tests IncludedShareableEntity where the class-based methods test
		// IShareableEntity, so the two can disagree for the same element.
		if (includedShareableEntityClass == null) {
			try {
				includedShareableEntityClass = Class.forName("com.ibm.cic.common.core.model.IncludedShareableEntity");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}			
		}
		if (includedShareableEntityClass.isInstance(content)) {
			return getRelativeTopSeDirPath().toString();
		}
		if (assemblyClass == null) {
			try {
				assemblyClass = Class.forName("com.ibm.cic.common.core.model.IAssembly");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (assemblyClass.isInstance(content)) {
			return getRelativeTopAssemblyDirPath().toString();
		}
		if (shareableUnitClass == null) {
			try {
				shareableUnitClass = Class.forName("com.ibm.cic.common.core.model.IShareableUnit");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (shareableUnitClass.isInstance(content)) {
			return getRelativeTopSuDirPath().toString();
		}
		
		if (fixClass == null) {
			try {
				fixClass = Class.forName("com.ibm.cic.common.core.model.IFix");  //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (fixClass.isInstance(content)) {
			return getRelativeTopFixDirPath().toString();
		}

		if (installableUnitClass == null) {
			try {
				installableUnitClass = Class.forName("com.ibm.cic.common.core.model.IInstallableUnit"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (installableUnitClass.isInstance(content)) {
			//IUs are stored in the ShareableEntities directory.
			return getRelativeTopSeDirPath().toString();
		}

		// Only a trace line is written for unknown content; the null return is the caller's
		// signal.
		ComIbmCicCommonCorePlugin.getTrace().println("getRelativeTopDir(): unknown content type"); //$NON-NLS-1$

		return result;
	}
	/** 
	 * Get the fully qualified top-level offering directory
	 * @return the fully qualified top-level offering directory
	 */
	public ICicLocation getFQTopOfferingDirPath() { 
		if (m_fqTopOfferingLocation == null) {
			// The relative region path is appended to the repository location, for example
			// location "/r" plus "Offerings" gives "/r/Offerings".
			m_fqTopOfferingLocation = getRepository().getLocation().append(getRelativeTopOfferingDirPath());
		}	
		return m_fqTopOfferingLocation;
	}
	
	/** 
	 * Get the fully qualified top-level prefix directory
	 * @return the fully qualified top-level prefix directory
	 */
	public ICicLocation getFQTopBaseDirPath() { 
		if (m_fqTopBaseLocation == null) { 
		m_fqTopBaseLocation = getRepository().getLocation().append(getRelativeDirectoryPrefix());
		} 
		return m_fqTopBaseLocation;
	}
	
	/**
	 * Returns the full path of the Fix Directory				
	 * <Blockquote>[service path]/Fixes</Blockquote>
	 * @return the full path of the Fix Directory
	 */
	public ICicLocation getFQTopFixDirPath() { 
		if (m_fqTopFixLocation == null ) {
			m_fqTopFixLocation = getRepository().getLocation().append(getRelativeTopFixDirPath());
		}
		return m_fqTopFixLocation;
	}
	
	/**
	 * Returns the full path of the Assembly Directory, which is the Shareable Entity Directory				
	 * <Blockquote>[service path]/ShareableEntities</Blockquote>
	 * @return the full path of the Assembly Directory
	 */
	public ICicLocation getFQTopAssemblyDirPath() { 
		return getFQTopSeDirPath();
	}
	
	/**
	 * Returns the full path of the Shareable Unit Directory, which is the Shareable Entity Directory				
	 * <Blockquote>[service path]/ShareableEntities</Blockquote>
	 * @return the full path of the Shareable Unit Directory
	 */
	public ICicLocation getFQTopSuDirPath() {
		return getFQTopSeDirPath();
	}
	
	/**
	 * Returns the full path of the Shareable Entity Directory				
	 * <Blockquote>[service path]/ShareableEntities</Blockquote>
	 * @return the full path of the Shareable Entity Directory
	 */
	public ICicLocation getFQTopSeDirPath() { 
		if (m_fqTopSeLocation == null ) {
			// Uses the assembly path, which by default equals the shareable entity path; a
			// subclass overriding the assembly path also moves this location.
			m_fqTopSeLocation = getRepository().getLocation().append( getRelativeTopAssemblyDirPath());
		} 
		return m_fqTopSeLocation;
	}
	/** 
	 * Get the top-level installable unit directory
	 * @return the fully qualified top-level installable unit directory
	 */
	public ICicLocation getFQTopIuDirPath() { 
		// IUs go in the shareable entities directory
		return getFQTopSeDirPath();

	}
	/**
	 * Returns the full path of the resources folder	
	 * <blockquote>[service path]/nl</blockquote>
	 * @return the full path of the resources folder		
	 * 
	 */
	public ICicLocation getFQTopNLSPath() { 
		if (m_fqTopNLSLocation == null ) {
			m_fqTopNLSLocation = getRepository().getLocation().append(getRelativeTopNLSDirPath());
		} 
		return m_fqTopNLSLocation;
	}
	
	/**
	 * Calculate the fully qualified directory location for the given IContent.
	 * 
	 * @param content the IContent element that is being looked at.
	 * @return ICicLocation a fully qualified directory location for the given IContent
	 */
	public ICicLocation getCalculatedFQDirPath(IContent content) { 
		ICicLocation loc;

		loc = getRepository().getLocation();
		// Null for unknown content, which is then passed to append.
		String folder = getRelativeTopDir(content);

		loc = loc.append(folder);

		return loc;
	}

	/**
	 * Calculate the fully qualified directory location for the given IContent
	 * @param metadataLocation  the dir containing the metadata for this object (NLS directory for Fix, Offering dir for any other IContent, etc).
	 * @param content the IContent element that is being looked at.
	 * @return a fully qualified IPath location
	 */
	public abstract IPath getCalculatedFQDirPath(String metadataLocation, IContent content); 
	
	/**
	 * Calculate the relative topmost folder (within the prefix) for the given IContent element.
	 * @param content the IContent element that is being looked at.
	 * @return the relative topmost folder within the prefix for this element
	 */
	public abstract IPath getCalculatedRelativeDirPath(IContent content); 	

	/** Reset <b>all</b> of the cached values inside this class. */
	public void reset() { 
		// Clears every lazily built location so the next call rebuilds it from the current prefix
		// and repository location.
		m_relativeDirectoryPrefix = null;
		m_fqTopBaseLocation = null;
		m_fqTopNLSLocation = null;
		m_fqTopSeLocation = null;
		m_fqTopFixLocation = null;
		m_fqTopOfferingLocation = null;
		m_relativeTopSeDir = null;
		m_relativeTopNLSDir = null;
		m_relativeTopFixDir = null;
		m_relativeTopOfferingDir = null;
	}
	
	
	}
