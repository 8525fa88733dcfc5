package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** 
 * A CEP1 implementation of LayoutPolicy. A layout policy has a prefix and zero or more regions. 
 * A prefix is a common ancestor of the all of the metadata that belongs to this policy.
 * A region is a top-level directory beneath the prefix that contains only similar types of 
 * metadata (e.g. all Fixes, or all features, etc).
 * 
 * <p>
 * This layout policy uses the repository name without its extension as the prefix,
 * with the Offerings, ShareableEntities, Fixes and nl regions beneath it.
 * </p>
 */
public class LayoutPolicyCEP1 extends LayoutPolicy {
	/** Value for id */
	public static final String VAL_ID = "CEP1";//$NON-NLS-1$
	/** Value for layout policy's version  */ 
	public static final String VAL_VERSION = "0.0.0.1";//$NON-NLS-1$

	/**
	 * Computed once in getFQBaseDirectory and not cleared by reset().
	 */
	String fqBaseDirectory;
	/** 
	 * 
	 * Creates a LayoutPolicyCEP1 object with the given repository
	 * @param repository
	 */
	public LayoutPolicyCEP1(IRepository repository) { 
		super(repository);
	}	
	
	/** {@inheritDoc} */
	public String getId() {
		return VAL_ID;
	}
	
	/** {@inheritDoc} */
	public String getVersion() { 
		return VAL_VERSION;
	}

	/** {@inheritDoc} */
	public IPath getCalculatedFQDirPath(String metadataLocation, IContent content) { 
		IPath loc;

		loc = new Path(metadataLocation);
		String folder = getRelativeTopDir(content);

		// A null folder from getRelativeTopDir for unknown content is appended here as is.
		loc = loc.append(folder);
		
		return loc;
	}	

	/** {@inheritDoc} */
	public IPath getCalculatedRelativeDirPath(IContent content) { 
		IPath loc;
		String topLevelContentLocation;
		
		topLevelContentLocation = getRelativeTopDir(content);
		
		loc = new Path(topLevelContentLocation);

		return loc;
	}

	/**
	 * gets the relative dir prefix.
	 * 
	 * chops off the extension and appends a '/'
	 * @return the relative directory prefix
	 */
	protected ICicLocation getRelativeDirectoryPrefix() { 
		// Built anew on every call and not cached, for example "repo.xml" gives "repo/"; a name
		// with no '.' makes substring throw.
		return new CicFileLocation(getRepository().getName().substring(0, getRepository().getName().lastIndexOf('.'))+ '/');
	}
		
	/** 
	 * Get the fully qualified base directory
	 * @return the fully qualified base directory
	 */
	public String getFQBaseDirectory() { 
		if (fqBaseDirectory == null) {
			fqBaseDirectory = getRepository().getLocation().append( getRelativeDirectoryPrefix()).toString();
		}
		return fqBaseDirectory;
	}
}
