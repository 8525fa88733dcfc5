package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.ui.internal.model.Property;

/**
 * ROE properties that can be stored on tree nodes. 
 */

public class ROEProperty {
	/** description string */
	public static final Property DESCR = new Property("descr");  //$NON-NLS-1$
	
	/** IIdentity */
	public static final Property IDENTITY = new Property("identity");  //$NON-NLS-1$

	/** In transfer, as in cut/copy, etc... */	
	public static final Property IN_TRANSFER = new Property("inXfer"); //$NON-NLS-1$
	
	/** modified - node is invalid */
	public static final Property IS_CHANGED = new Property("isChanged"); //$NON-NLS-1$
	
	/** dirty - persisted content is different */
	public static final Property IS_DIRTY = new Property("isDirty"); //$NON-NLS-1$
	
	/** hidden feature */
	public static final Property IS_HIDDEN = new Property("isHidden");  //$NON-NLS-1$
	
	/** hovered over */
	public static final Property IS_HOVERED = new Property("isHovered");  //$NON-NLS-1$
	
	/** FeatureKind */
	public static final Property KIND = new Property("kind"); //$NON-NLS-1$
	
	/** user-level name */
	public static final Property NAME = new Property("name"); //$NON-NLS-1$

	/** product */
	public static final Property PRODUCT = new Property("product"); //$NON-NLS-1$

	/** recommended */
	public static final Property RECOMMENDED = new Property("recommended"); //$NON-NLS-1$

    /** offering size string */
	public static final Property SIZE = new Property("size"); //$NON-NLS-1$
    
    /** version */
	public static final Property VERSION = new Property("version"); //$NON-NLS-1$
    
    /** offering identity */
    public static final Property OFFR_IDENTITY = new Property("offrIdentity"); //$NON-NLS-1$
    
    /** offering version */
    public static final Property OFFR_VERSION = new Property("offrVersion"); //$NON-NLS-1$
    
    /** offering vendor */
    public static final Property VENDOR = new Property("vendor"); //$NON-NLS-1$

    /** feature info version */
    public static final Property INFO_VERSION = new Property("infoVersion"); //$NON-NLS-1$
}
