package com.ibm.cic.common.core.repository;

/**
 * 
 * An implementation of LayoutPolicy leveraging a top-level prefix.
 * Uses a top-level prefix: 
 * <Blockquote>[(internalDirectoryOffset)]/[repository-name]</Blockquote>
 */
public class LayoutPolicyCEJ2P1 extends LayoutPolicyCEP1 {

	
	/** the internal directory offset **/
	ICicLocation m_internalOffset;
	
	/** 
	 * Creates a LayoutPolicyCEJ2P1 object with the repository
	 * @param repository the repository
	 */
	public LayoutPolicyCEJ2P1(IRepository repository) {
		super(repository);
	}	
	
	/** Get the internal offset */
	public ICicLocation getInternalDirectoryOffset() { 
		return m_internalOffset;
	}
	
	/** Set the internal offset */
	public void setInternalDirectoryOffset(String internalOffset) { 
		m_internalOffset = new CicFileLocation(internalOffset);
	}
	
	/** {@inheritDoc} */
	protected ICicLocation getRelativeDirectoryPrefix() {
		// The prefix is the internal offset plus the repository name without its last extension
		// and a trailing slash, for example offset "a" and name "repo.xml" give "a/repo/". The
		// offset must have been set first, and a name with no '.' makes lastIndexOf return -1 and
		// substring throw.
		return getInternalDirectoryOffset().append(getRepository().getName().substring(0, getRepository().getName().lastIndexOf('.'))+ '/');
	}
}
