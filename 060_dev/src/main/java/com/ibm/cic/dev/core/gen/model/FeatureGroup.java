package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing a feature group: a named group of features and nested groups. The root
 * group of an offering has no name of its own.
 */
public class FeatureGroup extends BaseParentValueProviderSource {

	private String fName;
	private String fDesc;
	private String fKind;

	/**
	 * @param name the group's name, or null
	 * @param desc the group's description, or null
	 * @param kind how the group is selected
	 */
	public FeatureGroup(String name, String desc, FeatureKind kind) {
		fName = name;
		fDesc = desc;
		fKind = kind.getName();
	}

	/**
	 * The root group of an offering: required and visible, without a name.
	 */
	public static FeatureGroup createRoot() {
		return new FeatureGroup(null, null, FeatureKind.REQUIRED_VISIBLE);
	}

	public void addFeature(Feature f) {
		addChild(f);
	}

	public void addFeatureGroup(FeatureGroup group) {
		addChild(group);
	}

	@Override
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		IElementDefinition def = parent.getElementByName("featureGroup"); //$NON-NLS-1$
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("kind", fKind); //$NON-NLS-1$
		if (fName != null || fDesc != null) {
			IElementDefinition infoDef = def.getElementByName("information"); //$NON-NLS-1$
			Assert.isNotNull(infoDef);
			SimpleValueProvider infoProvider = new SimpleValueProvider(infoDef);
			if (fName != null)
				infoProvider.addAttributeValue("name", fName); //$NON-NLS-1$
			if (fDesc != null)
				infoProvider.setSimpleValue(fDesc);
			provider.addChild(infoProvider);
		}
		return provider;
	}
}
