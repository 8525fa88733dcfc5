/*
 * Interface constants, implicitly public, static and final, naming the elements and attributes of
 * the metadata documents. The existing comments group them into base and internal elements,
 * entities, common attributes, option and expression elements, artifact attributes, and file-set
 * names. Implementing classes can use them unqualified. Several constants share one value, so a
 * string alone does not tell which constant it matched.
 */
package com.ibm.cic.dev.core;

public interface IMetaTags
{
	//cac base elements
	public static final String OFFERING = "offering"; //$NON-NLS-1$ 
	public static final String ASSEMBLY = "assembly"; //$NON-NLS-1$ 
	public static final String FEATURE_GROUP = "featureGroup"; //$NON-NLS-1$ 
	/**
	 * Same value as ATTR_VAL_FEATURE and ENUM_ARTIFACT_TYPE_FEATURE, so the text feature compares
	 * equal to all three.
	 */
	public static final String FEATURE = "feature"; //$NON-NLS-1$
	public static final String IU = "iu"; //$NON-NLS-1$
	public static final String SU = "su"; //$NON-NLS-1$
	public static final String FIX = "fix"; //$NON-NLS-1$
	/**
	 * FIX_APPLICABILITY, FIX_CATEGORIES and FIX_RESOLVES carry the FIX_ prefix only in their
	 * constant names; the values themselves have no prefix.
	 */
	public static final String FIX_APPLICABILITY = "applicability"; //$NON-NLS-1$
	public static final String FIX_CATEGORIES = "categories"; //$NON-NLS-1$
	public static final String FIX_RESOLVES = "resolves"; //$NON-NLS-1$
	public static final String SELECTOR = "selector"; //$NON-NLS-1$ 
	
	//internal cic elements
	public static final String INC_SHARE_ENTITY = "includedShareableEntity";//$NON-NLS-1$ 
	public static final String PROPERTY = "property"; //$NON-NLS-1$ 
	public static final String INFORMATION = "information"; //$NON-NLS-1$
	/**
	 * SELECTBY has no underscore, while SELECT_BY_EXPRESSION, SELECT_BY_BUNDLE and
	 * SELECT_BY_TARGET do; all four values begin with selectedBy and differ only in their suffix.
	 */
	public static final String SELECTBY ="selectedBy"; //$NON-NLS-1$ 
	public static final String INCLUDED_SELECTOR ="includedSelector"; //$NON-NLS-1$ 
	public static final String REQ_SHARE_ENTITY = "requiredShareableEntity"; //$NON-NLS-1$ 
	public static final String REQ_SELECTOR = "requiredSelector"; //$NON-NLS-1$ 

	//cac entities
	public static final String ARTIFACT = "artifact"; //$NON-NLS-1$
	public static final String ADAPTER_SPEC_DATA = "adapterSpecificData"; //$NON-NLS-1$
	public static final String INTERNAL_SELECTION = "internalSelection"; //$NON-NLS-1$
	
	//ac specific entities
	public static final String ZIP = "zip"; //$NON-NLS-1$
	
	// common attributes
	public static final String ATTR_DESTINATION = "destination"; //$NON-NLS-1$
	/**
	 * Attribute names start with ATTR_, but the ATTR_VAL_ constants below are attribute values
	 * rather than names.
	 */
	public static final String ATTR_NAME = "name"; //$NON-NLS-1$ 
	public static final String ATTR_VERSION = "version"; //$NON-NLS-1$
	public static final String ATTR_ID = "id"; //$NON-NLS-1$ 
	public static final String ATTR_VALUE = "value"; //$NON-NLS-1$ 
	public static final String ATTR_ASSEMBLY_ID = "assemblyId";//$NON-NLS-1$
	public static final String ATTR_ASSEMBLY_VER = "assemblyVersion";//$NON-NLS-1$
	public static final String ATTR_TOLERANCE = "tolerance";//$NON-NLS-1$
	public static final String ATTR_SELECTORID = "selectorId";//$NON-NLS-1$
	public static final String ATTR_SHAREABLE_ID = "shareableId";//$NON-NLS-1$
	public static final String ATTR_SELECTION_ID = "selectionId";//$NON-NLS-1$
	public static final String ATTR_PRIVATE = "private"; //$NON-NLS-1$
	public static final String ATTR_ADAPTER_ID = "adapterId"; //$NON-NLS-1$
	public static final String ATTR_KEY = "key"; //$NON-NLS-1$ 
	public static final String ATTR_TYPE = "type";//$NON-NLS-1$
	public static final String ATTR_PHASES = "phases";//$NON-NLS-1$
	/**
	 * ATTR_VAL_PLUGIN, ATTR_VAL_FEATURE and ATTR_VAL_NATIVE repeat the values of the
	 * ENUM_ARTIFACT_TYPE_ constants, so either set matches the same attribute text.
	 */
	public static final String ATTR_VAL_PLUGIN = "plugin"; //$NON-NLS-1$
	public static final String ATTR_VAL_FEATURE = "feature";//$NON-NLS-1$
	public static final String ATTR_VAL_NATIVE = "native"; //$NON-NLS-1$
	public static final String ATTR_DURING_PHASES = "duringPhases";//$NON-NLS-1$
	public static final String ATTR_OFFERING_ID = "offeringId";//$NON-NLS-1$
	public static final String ATTR_OFFERING_VER = "offeringVersion";//$NON-NLS-1$
	
	//option entities
	public static final String PERFORM = "perform";//$NON-NLS-1$
	public static final String CHMOD = "chmod";//$NON-NLS-1$
	public static final String FILE = "file";//$NON-NLS-1$
	public static final String SELECT_BY_EXPRESSION = "selectedByExpression";//$NON-NLS-1$
	/**
	 * OR, AND and NOT have a fourth lower-case sibling, XOR, declared further down in the ACME
	 * group.
	 */
	public static final String OR = "or";//$NON-NLS-1$
	public static final String AND = "and";//$NON-NLS-1$
	public static final String NOT = "not";//$NON-NLS-1$
	public static final String AGENT_BUNDLE = "agentBundle";//$NON-NLS-1$ 
	public static final String ATTR_PROVIDER = "provider";//$NON-NLS-1$
	public static final String ATTR_KIND = "kind";//$NON-NLS-1$
	public static final String OFFERING_BUNDLE = "offeringBundle";//$NON-NLS-1$

	//artifact attributes
	public static final String ATTR_EXPLODED = "exploded";//$NON-NLS-1$
	public static final String ENUM_ARTIFACT_TYPE_PLUGIN = "plugin";//$NON-NLS-1$
	public static final String ENUM_ARTIFACT_TYPE_FEATURE = "feature";//$NON-NLS-1$
	public static final String ENUM_ARTIFACT_TYPE_NATIVE = "native";//$NON-NLS-1$


	//ACME entities
	public static final String SELECT_BY_BUNDLE = "selectedByBundle"; //$NON-NLS-1$
	public static final String ATTR_INSTALL_CONTEXT = "installContext"; //$NON-NLS-1$
	
	public static final String ATTR_EXT = "ext";//$NON-NLS-1$
	public static final String ATTR_DOWNLOAD_SIZE = "downloadSize";//$NON-NLS-1$
	public static final String ATTR_INSTALL_SIZE = "installSize";//$NON-NLS-1$
	public static final String ATTR_SECOUNT = "seCount";//$NON-NLS-1$
	public static final String ATTR_IUCOUNT = "iuCount";//$NON-NLS-1$

	public static final String XOR = "xor";//$NON-NLS-1$

	public static final String BUNDLE = "bundle";//$NON-NLS-1$
	public static final String P2UNIT = "p2Unit";//$NON-NLS-1$
	public static final String ATTR_RESTRICTED = "restricted";//$NON-NLS-1$

	/**
	 * SUFRAGMENT, ATTR_TARGET_SU_ID, ATTR_TARGET_SU_TOL, SELECT_BY_TARGET and INC_SU_FRAGMENT form
	 * one group of names; the tolerance attribute here is targetSuTolerance, which is distinct
	 * from ATTR_TOLERANCE.
	 */
	public static final String SUFRAGMENT = "suFragment";//$NON-NLS-1$
	public static final String ATTR_TARGET_SU_ID = "targetSuId";//$NON-NLS-1$
	public static final String ATTR_TARGET_SU_TOL = "targetSuTolerance";//$NON-NLS-1$
	public static final String SELECT_BY_TARGET = "selectedByTarget"; //$NON-NLS-1$
	public static final String INC_SU_FRAGMENT = "includedSuFragment";//$NON-NLS-1$
	
	/**
	 * The value is resolveDuringBuild, longer than the constant name, so search documents for that
	 * text.
	 */
	public static final String ATTR_RESOLVE = "resolveDuringBuild";//$NON-NLS-1$
	public static final String ATTR_INTERNAL = "internal";//$NON-NLS-1$
	
	//ant filesystem entities
	public static final String ATTR_PERM = "perm"; //$NON-NLS-1$
	public static final String ATTR_RECURSIVE = "recursive"; //$NON-NLS-1$
	/**
	 * ZIPFILESET, ATTR_DIR, ATTR_PREFIX, ATTR_ENCODING, ATTR_FILEMODE and ATTR_DIRMODE share their
	 * spelling with Ant's zipfileset type and its attributes, and INCLUDE and EXCLUDE with its
	 * nested elements; names are case-sensitive, so filemode and dirmode stay all lower case.
	 */
	public static final String ZIPFILESET = "zipfileset"; //$NON-NLS-1$
	public static final String INCLUDE = "include"; //$NON-NLS-1$
	/**
	 * The only name in this group whose value is camel case.
	 */
	public static final String INCLUDEARCHIVECONTENTS = "includeArchiveContents"; //$NON-NLS-1$
	public static final String EXCLUDE = "exclude"; //$NON-NLS-1$
	public static final String ATTR_DIR = "dir"; //$NON-NLS-1$
	public static final String ATTR_PREFIX = "prefix"; //$NON-NLS-1$
	public static final String ATTR_ENCODING = "encoding"; //$NON-NLS-1$
	public static final String ATTR_FILEMODE = "filemode"; //$NON-NLS-1$
	public static final String ATTR_DIRMODE = "dirmode"; //$NON-NLS-1$
	
}
