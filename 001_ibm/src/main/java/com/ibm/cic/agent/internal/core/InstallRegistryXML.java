/*
 * String constants for the install registry XML: the processing-instruction target that carries
 * the writer's version, the element names and the attribute names. Implementing the interface lets
 * the parser use them unqualified.
 */
package com.ibm.cic.agent.internal.core;

public interface InstallRegistryXML {

	interface PI {
		/**
		 * Same text as the root element name, but matched only against processing-instruction
		 * targets.
		 */
		public static final String INSTALL_REGISTRY = "installRegistry"; //$NON-NLS-1$
	}


	interface Elements {

		public static final String INSTALL_REGISTRY = "installRegistry";
		public static final String PROFILE = "profile";
		public static final String INSTALL_CONTEXT = "installContext";
		public static final String OFFERING = "offering";
		public static final String FIX = "fix";
		public static final String ENTITY = "entity";
		public static final String VERSION = "version";
		public static final String FEATURE = "feature";
		public static final String SELECTOR = "selector";
		public static final String PREDEFINED = "predefined";
		public static final String USAGE = "usage";
		public static final String ADAPTER = "adapter";
	}
	
	/**
	 * Attribute names shared by several elements. For example, "version" is an attribute of iu and
	 * usage, while "version" in Elements names the child element of a unit.
	 */
	interface Attrs {
	
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String DESCRIPTION = "description";
		public static final String SHAREABLE = "shareable";
		public static final String QUALIFIABLE = "qualifiable";
		public static final String SCOPE = "scope";
		public static final String KEY = "key";
		public static final String VALUE = "value";
		public static final String VERSION = "version";
		public static final String TOLERANCE = "tolerance";
		public static final String TYPE = "type";
		public static final String KIND = "kind";
		public static final String REPO_INFO = "repoInfo";
		
	}
	

}
