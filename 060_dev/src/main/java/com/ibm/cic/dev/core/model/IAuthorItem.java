/*
 * Defines the common contract for every node in the authoring content tree: each item knows its
 * project, parent and children, reports errors and warnings, gives a display string and accepts a
 * visitor. The byte constants give each kind of item a numeric type code, which getType returns so
 * callers can switch on the kind. Items are also adaptable and hold build data through the
 * inherited interfaces.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.core.runtime.IAdaptable;

/**
 * 
 * All authored item derive from this. The content tree is a composition of all
 * IAuthorItmes
 * 
 */
public interface IAuthorItem extends IAdaptable, IAuthorBuildDataContainer {

	/**
	 * Zero marks an item whose kind is not known.
	 */
	public static final byte TYPE_UNKNOWN = 0;
	public static final byte TYPE_ASSEMBLY = 1;
	public static final byte TYPE_OFFERING = 2;
	public static final byte TYPE_SU = 3;
	public static final byte TYPE_FEATURE = 4;
	public static final byte TYPE_FEATUREGROUP = 5;
	public static final byte TYPE_IU = 6;
	public static final byte TYPE_ASSEMBLY_FILE = 7;
	public static final byte TYPE_OFFERING_FILE = 8;
	public static final byte TYPE_SU_FILE = 9;
	public static final byte TYPE_CONTAINER = 10;
	public static final byte TYPE_SELECTOR = 11;
	public static final byte TYPE_ISE = 12;
	public static final byte TYPE_BUILDFILE = 13;
	public static final byte TYPE_PROPERTYFILE = 14;
	public static final byte TYPE_PROPERTY = 15;
	public static final byte TYPE_PROP_COMMENT = 16;
	public static final byte TYPE_PROP_SET = 17;
	public static final byte TYPE_LOGICAL_REPO = 18;
	public static final byte TYPE_REQ_SHARE_ENT = 19;
	public static final byte TYPE_FOLDER = 20;
	public static final byte TYPE_SIMPLE_FILE = 21;
	public static final byte TYPE_INC_SELECTOR = 22;
	public static final byte TYPE_REQ_SELECTOR = 23;

	/**
	 * Artifact kinds take 24 to 27, apart from the content and file kinds before them.
	 */
	public static final byte TYPE_FEATURE_ARTIFACT = 24;
	public static final byte TYPE_PLUGIN_ARTIFACT = 25;
	public static final byte TYPE_NATIVE_ARTIFACT = 26;
	public static final byte TYPE_FILE_ARTIFACT = 27;

	/**
	 * From here on the codes are spaced apart, so 28 to 39 and gaps such as 61 are not assigned.
	 */
	public static final byte TYPE_REPO_CONTAINER = 40;
	public static final byte TYPE_FIX = 50;
	public static final byte TYPE_FIX_FILE = 51;

	public static final byte TYPE_ARTIFACT_REF = 60;
	public static final byte TYPE_OFFERING_BUNDLE = 62;

	public static final byte TYPE_INTERNAL_SELECTION = 63;
	public static final byte TYPE_P2_REFERENCE = 64;

	/**
	 * Codes from 100 up still fit in a signed byte, whose maximum is 127, so these casts keep the
	 * values unchanged.
	 */
	public static final byte TYPE_AUTH_PROJECT = (byte) 100;
	public static final byte TYPE_REPO_PROJECT = (byte) 101;
	public static final byte TYPE_AUTHOR_OUTPUT = (byte) 102;
	
	public static final byte TYPE_SUFRAGMENT = (byte) 110;
	public static final byte TYPE_SUFRAGMENTFILE = (byte) 111;

	public static final byte TYPE_INC_FRAGMENT = (byte) 112;
	
	public ICICProject getCICProject();

	public IAuthorItem getParent();

	public IAuthorItem[] getChildren();

	/**
	 * Filters children by the given class rather than by the byte type code.
	 */
	public IAuthorItem[] getChildrenByType(Class type);

	public boolean hasChildren();

	public String getDisplayString();

	public boolean hasErrors();

	public boolean hasWarnings();

	public byte getType();

	/**
	 * Entry point for walking the tree with an IAuthorModelVisitor.
	 */
	void accept(IAuthorModelVisitor visitor);

}
