package com.ibm.cic.dev.core.gen;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

/**
 * Enables a class to provide a value provider.  This interface works within the
 * "provider chain", meaning instances of this interface can be added to an AssemblyGenerator
 * such that when the generate method is called, the final XML contains all of these 
 * instances as well.
 * Instances of this interface are normally added as a child to a given element definition.
 * @see com.ibm.cic.dev.core.gen.model.Selector
 * @see com.ibm.cic.dev.core.gen.model.IncludedShareableEntity
 * @see com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider
 * @see com.ibm.cic.dev.core.gen.IAssemblyGenerator
 */
public interface IValueProviderSource {

	/**
	 * @param parent
	 * @return the appropriate value provider relative to the parent def given
	 */
	public IGeneratorValueProvider getValueProvider(IElementDefinition parent);

}
