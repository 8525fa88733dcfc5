package com.ibm.cic.dev.core.model.buildtime;

/**
 * You can contribute this individually to the builder data section of PD products
 * (serialized as xml element in the builder data section)
 * 
 * A provider is expected to implement {@link IPDBuilderDataProvider} in order to read/write XML
 * 
 * <h3><code>&lt;builder-data&gt;<br>&lt;provider-id /&gt;<br>...<br>&lt;/builder-data&gt;</code></h3>
 * 
 */
public interface IPDBuilderData {

	/**
	 * Get the provider id used to generate this item. Must match the id declared
	 * in the <code>&lt;build-data-provider&gt;</code> extension
	 * 
	 * @return the provider id
	 */
	public String getProviderId();
}
