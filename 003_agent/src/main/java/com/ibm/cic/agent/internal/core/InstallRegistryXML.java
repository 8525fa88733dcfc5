/*
 * Holds the element and attribute names of the install registry XML file as interface constants,
 * so the code that reads and writes it shares one spelling. The fields are implicitly public
 * static final. PI.INSTALL_REGISTRY has the same text as Elements.INSTALL_REGISTRY, the root
 * element.
 */
package com.ibm.cic.agent.internal.core;

/**
 * An dumb holder of elements for our XML file
 */
public interface InstallRegistryXML {

	interface PI {
		String INSTALL_REGISTRY = "installRegistry";
	}
	
	interface Attrs {
		String ID = "id";
		String NAME = "name";
		String DESCRIPTION = "description";
		String SHAREABLE = "shareable";
		String QUALIFIABLE = "qualifiable";
		String SCOPE = "scope";
		String KEY = "key";
		String VALUE = "value";
		String VERSION = "version";
		String TOLERANCE = "tolerance";
		String TYPE = "type";
		String KIND = "kind";
		String REPO_INFO="repoInfo";
		String DIR = "dir";
	}

	interface Elements {
		String INSTALL_REGISTRY = "installRegistry";  /*root*/
		String PROFILE = "profile";
		String LINK_TO = "linkTo";
		String LINK_FROM= "linkFrom";
		String INSTALL_CONTEXT = "installContext";
		String OFFERING = "offering";
		String FIX = "fix";
		String ENTITY= "entity";
		String IU = "iu";
		String VERSION = "version";
		String FEATURE = "feature";
		String SELECTOR = "selector";
		String PREDEFINED = "predefined";
		String USAGE = "usage";
		String ADAPTER = "adapter";
		String SU = "su";
	}

}
