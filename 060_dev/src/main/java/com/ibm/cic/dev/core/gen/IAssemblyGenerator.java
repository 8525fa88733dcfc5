/*
 * Generator contract for an assembly: an id, a version, selectors and included shareable entities
 * are supplied before generate from IGenerator is called.
 */
package com.ibm.cic.dev.core.gen;

import com.ibm.cic.dev.core.gen.model.IncludedShareableEntity;
import com.ibm.cic.dev.core.gen.model.Selector;

import org.osgi.framework.Version;

public interface IAssemblyGenerator extends IGenerator {
	
	void setId(String id);
	
	void setVersion(Version version);
	
	void addSelector(Selector sel);
	
	void addIncludedShareableEntity(IncludedShareableEntity include);

}
