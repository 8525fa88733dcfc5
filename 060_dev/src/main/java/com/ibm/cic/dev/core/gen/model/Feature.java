package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import org.eclipse.core.runtime.Assert;

/**
 * JavaBean representing a Feature
 *
 */
public class Feature extends BaseParentValueProviderSource {
	
	private String fId;
	private String fSelId;
	private String fName;
	private String fKind;
	private String fDesc;
	
	/**
	 * Constructor
	 * @param id
	 * @param selectionId
	 * @param name
	 * @param desc
	 * @param kind
	 */
	public Feature(String id, String selectionId, String name, String desc, FeatureKind kind) {
		// kind is turned into its name straight away, so a null kind throws here rather than when
		// the output is generated.
		fId = id;
		fName = name;
		fDesc = desc;
		fSelId = selectionId;
		fKind = kind.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.dev.core.gen.model.BaseParentValueProviderSource#getRootProvider(com.ibm.cic.dev.xml.core.model.schema.IElementDefinition)
	 */
	@Override
	public IGeneratorValueProvider getRootProvider(IElementDefinition parent) {
		
		//First create the root feature node
		IElementDefinition def = parent.getElementByName("feature"); //$NON-NLS-1$
		// The schema must declare a "feature" element under the parent. If it does not, this
		// assertion fails.
		Assert.isNotNull(def);
		SimpleValueProvider provider = new SimpleValueProvider(def);
		provider.addAttributeValue("kind", fKind); //$NON-NLS-1$
		provider.addAttributeValue("id", fId); //$NON-NLS-1$
		// id and selectionId are always added, even when they are null. name and description on
		// the information node are added only when they are non-null.
		provider.addAttributeValue("selectionId", fSelId); //$NON-NLS-1$

		//Create the information node showing the name and description
		IElementDefinition infoDef = def.getElementByName("information"); //$NON-NLS-1$
		Assert.isNotNull(infoDef);
		SimpleValueProvider infoProvider = new SimpleValueProvider(infoDef);
		if (fName != null)
			infoProvider.addAttributeValue("name", fName); //$NON-NLS-1$
		if (fDesc != null)
			infoProvider.setSimpleValue(fDesc);
		// The information node is added before getValueProvider appends the nested features and
		// groups, so it always comes first among the children.
		provider.addChild(infoProvider);
		
		return provider;
	}
	
	/**
	 * Add the specified feature
	 * @param f
	 */
	public void addFeature(Feature f) {
		addChild(f);
	}
	
	/**
	 * Add the specified feature group
	 * @param group
	 */
	public void addFeatureGroup(FeatureGroup group) {
		addChild(group);
	}
	
	/**
	 * Return the feature id
	 * @return
	 */
	public String getId() {
		return fId;
	}
	
	/**
	 * Return the feature selection id
	 * @return
	 */
	public String getSelectionId() {
		return fSelId;
	}
}
