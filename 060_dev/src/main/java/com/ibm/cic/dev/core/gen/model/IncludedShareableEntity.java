package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing a shareable entity an assembly includes, with the selector it includes
 * it by.
 */
public class IncludedShareableEntity extends BaseParentValueProviderSource {

	private String fId;
	private String fVersion;
	private String fTolerance;

	/**
	 * @param id the id of the included entity
	 */
	public IncludedShareableEntity(String id) {
		fId = id;
	}

	public void setVersion(String version) {
		fVersion = version;
	}

	public void setTolerance(String tolerance) {
		fTolerance = tolerance;
	}

	/**
	 * Sets the selector the entity is included by; it replaces any set before.
	 */
	public void setIncludedSelector(IncludedSelector selector) {
		fChildren.clear();
		addChild(selector);
	}

	@Override
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("includedShareableEntity"); //$NON-NLS-1$
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("id", fId); //$NON-NLS-1$
		if (fVersion != null)
			provider.addAttributeValue("version", fVersion); //$NON-NLS-1$
		if (fTolerance != null)
			provider.addAttributeValue("tolerance", fTolerance); //$NON-NLS-1$
		return provider;
	}
}
