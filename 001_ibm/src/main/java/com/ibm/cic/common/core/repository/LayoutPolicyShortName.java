package com.ibm.cic.common.core.repository;

/**
 * 
 * The default layout, identified by the "ShortName" policy id.
 */
public class LayoutPolicyShortName extends LayoutPolicyDefaultLayout {
	
	/** policy id value */
	public static final String POLICY_ID = "ShortName";//$NON-NLS-1$
	
	/** policy version value */
	public static final String POLICY_VERSION = "0.0.0.1";//$NON-NLS-1$
	
	/** 
	 * Creates a LayoutPolicyShortName object with the repository
	 * @param repository the repository
	 */
	public LayoutPolicyShortName(IRepository repository) {
		// Only the id and version differ from the parent layout, so the directory structure is
		// inherited unchanged.
		super(repository);
	}	
	
	/** {@inheritDoc} */
	public String getId() {
		return POLICY_ID;
	}
	
	/** {@inheritDoc} */
	public String getVersion() { 
		return POLICY_VERSION;
	}
}
