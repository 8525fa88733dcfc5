/*
 * Bit flags for index entry kinds. Each base flag is a distinct power of two, so flags combine
 * with OR and are tested with AND. The TYPE_ constants combine a kind flag with its category
 * flags.
 */
package com.ibm.cic.dev.core.index;

public interface IIndexTypes {

	/**
	 * These name flags declared further down; qualified constant references make that legal.
	 */
	public static final int TYPE_OFFERING = IIndexTypes.OFFERING | IIndexTypes.CONTENT;
	public static final int TYPE_ASSEMBLY = IIndexTypes.ASSEMBLY | IIndexTypes.SHAREABLE_ENTITY | IIndexTypes.CONTENT;
	public static final int TYPE_FIX = IIndexTypes.FIX | IIndexTypes.CONTENT;
	/**
	 * Example: TYPE_SU is 64 | 4 | 1 = 69, so testing it against CONTENT or SHAREABLE_ENTITY
	 * matches.
	 */
	public static final int TYPE_SU = IIndexTypes.SU | IIndexTypes.SHAREABLE_ENTITY | IIndexTypes.CONTENT;
	public static final int TYPE_PLUGIN_ARTIFACT = IIndexTypes.PLUGIN | IIndexTypes.ARTIFACT;
	public static final int TYPE_FEATURE_ARTIFACT = IIndexTypes.FEATURE | IIndexTypes.ARTIFACT;
	public static final int TYPE_NATIVE_ARTIFACT = IIndexTypes.NATIVE | IIndexTypes.ARTIFACT;
	public static final int TYPE_FILE_ARTIFACT = IIndexTypes.AFILE | IIndexTypes.ARTIFACT;
	/**
	 * 69 | 65536 = 65605, the SU flags plus INSTALL_CONTEXT.
	 */
	public static final int TYPE_INSTALLCONTEXT_SU = IIndexTypes.TYPE_SU | IIndexTypes.INSTALL_CONTEXT;
	/**
	 * Unlike the other content types, this carries only the SUFRAGMENT bit, not CONTENT.
	 */
	public static final int TYPE_SUFRAGMENT = IIndexTypes.SUFRAGMENT;
	
	public static final int CONTENT = 1;

	public static final int SHAREABLE_ENTITY = 4;
	public static final int ARTIFACT = 8;

	public static final int OFFERING = 16;
	public static final int ASSEMBLY = 32;
	public static final int SU = 64;
	public static final int SELECTOR = 128;
	public static final int REPOSITORY = 256;
	public static final int AUTHOR_PROJECT = 512;
	public static final int FIX = 1024;

	public static final int PLUGIN = 2048;
	public static final int NATIVE = 4096;
	public static final int FEATURE = 8192;
	public static final int AFILE = 16384;
	public static final int IU = 32768;
	public static final int INSTALL_CONTEXT = 65536;
	public static final int SUFRAGMENT = 131072;
	
	public static final String PROP_BOOL_SELECTOR_PRIVATE = "private";

}
