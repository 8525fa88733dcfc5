/*
 * Generator contract for an offering: identity, assembly identity, name, description, displayable
 * version and key-value properties are set before generate, and the root feature group is exposed.
 */
package com.ibm.cic.dev.core.gen;

import com.ibm.cic.dev.core.gen.model.FeatureGroup;

public interface IOfferingGenerator extends IGenerator {
	
	void setIdentity(String id, String version);
	
	void addProperty(String key, String value);
	
	void setAssemblyIdentity(String id, String version);
	
	void setName(String name);
	
	void setDescription(String description);
	
	void setDisplayableVersion(String version);
	
	FeatureGroup getRootFeatureGroup();
	
}
