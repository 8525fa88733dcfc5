/*
 * Factory for the in-memory response-file model. It has one create method per element kind, plus
 * one method that returns the headless command input and one that builds a node by name.
 */
package com.ibm.cic.agent.core.internal.response;

import com.ibm.cic.agent.core.internal.headless.IInput;

/**
 * Factory for the elements of a response file.
 *
 */
public interface IResponseFactory {
	IDocumentRoot createDocumentRoot();

	IConfigElement createConfigElement();

	IVariableElement createVariableElement();

	IPackageGroupsElement createPackageGroupsElement();

	IPackageGroupElement createPackageGroupElement();

	ITranslationsElement createTranslationsElement();

	ITranslationElement createTranslationElement();

	IPropertiesElement createPropertiesElement();

	IPropertyElement createPropertyElement();

	IPackagesElement createPackagesElement();

	IPackageElement createPackageElement();

	IFeaturesElement createFeaturesElement();

	IFeatureElement createFeatureElement();

	IFixesElement createFixesElement();

	IFixElement createFixElement();

	IImPackageGroupElement createImPackageGroupElement();

	IPreferenceElement createPreferenceElement();

	IPreferencesElement createPreferencesElement();

	IRepositoriesElement createRepositoriesElement();

	IRepositoryElement createRepositoryElement();
	
	/**
	 * Returns the headless IInput rather than an IElement, linking the response model to the
	 * headless command side.
	 */
	IInput createResponse();	

    /**
     * Unlike the typed methods, this one chooses the element from a config name string and returns
     * it only as a plain IElement.
     */
    IElement createNode(String configName);

}
