package com.ibm.cic.common.core.model.internal;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Element and attribute names of the model metadata.
 */
public interface IXMLConstants {

	String OFFERING = "offering"; //$NON-NLS-1$
	String FIX = "fix"; //$NON-NLS-1$
	String ASSEMBLY = "assembly"; //$NON-NLS-1$
	String SHAREABLE_UNIT = "su"; //$NON-NLS-1$
	String SU_FRAGMENT = "suFragment"; //$NON-NLS-1$
	String ATTR_TARGET_SU_ID = "targetSuId"; //$NON-NLS-1$
	String ATTR_TARGET_SU_TOLERANCE = "targetSuTolerance"; //$NON-NLS-1$
	String INSTALLABLE_UNIT = "iu"; //$NON-NLS-1$
	String INFORMATION = "information"; //$NON-NLS-1$
	String PROPERTY = "property"; //$NON-NLS-1$
	String SELECTED_BY = "selectedBy"; //$NON-NLS-1$
	String SELECTED_BY_BUNDLE = "selectedByBundle"; //$NON-NLS-1$
	String SELECTED_BY_EXPRESSION = "selectedByExpression"; //$NON-NLS-1$
	String FEATURE_GROUP = "featureGroup"; //$NON-NLS-1$
	String FEATURE = "feature"; //$NON-NLS-1$
	String APPLICABILITY = "applicability"; //$NON-NLS-1$
	String SELECTOR = "selector"; //$NON-NLS-1$
	String INTERNAL_SELECTION = "internalSelection"; //$NON-NLS-1$
	String REQUIRED_SHAREABLE_ENTITY = "requiredShareableEntity"; //$NON-NLS-1$
	String REQUIRED_SELECTOR = "requiredSelector"; //$NON-NLS-1$
	String INCLUDED_SHAREABLE_ENTITY = "includedShareableEntity"; //$NON-NLS-1$
	String INCLUDED_SU_FRAGMENT = "includedSuFragment"; //$NON-NLS-1$
	String INCLUDED_SELECTOR = "includedSelector"; //$NON-NLS-1$
	String ADAPTER_SPECIFIC_DATA = "adapterSpecificData"; //$NON-NLS-1$
	String METADATA_PI = "metadata"; //$NON-NLS-1$

	String ATTR_ID = "id"; //$NON-NLS-1$
	String ATTR_VERSION = "version"; //$NON-NLS-1$
	String ATTR_NAME = "name"; //$NON-NLS-1$
	String ATTR_VALUE = "value"; //$NON-NLS-1$
	String ATTR_CLASS = "class"; //$NON-NLS-1$
	String ATTR_PROVIDER = "provider"; //$NON-NLS-1$
	String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
	String ATTR_KEY = "key"; //$NON-NLS-1$
	String ARTIFACT_ELEMENT = "artifact"; //$NON-NLS-1$
	String ATTR_DOWNLOAD_SIZE = "downloadSize"; //$NON-NLS-1$
	String ATTR_INSTALL_SIZE = "installSize"; //$NON-NLS-1$
	String ATTR_KIND = "kind"; //$NON-NLS-1$
	String ATTR_MUTUALLY_EXCLUSIVE = "mutuallyExclusive"; //$NON-NLS-1$
	String ATTR_ASSEMBLY_ID = "assemblyId"; //$NON-NLS-1$
	String ATTR_ASSEMBLY_VERSION = "assemblyVersion"; //$NON-NLS-1$
	String ATTR_OFFERING_ID = "offeringId"; //$NON-NLS-1$
	String ATTR_OFFERING_VERSION = "offeringVersion"; //$NON-NLS-1$
	String ATTR_SE_COUNT = "seCount"; //$NON-NLS-1$
	String ATTR_IU_COUNT = "iuCount"; //$NON-NLS-1$
	String ATTR_ADAPTER_ID = "adapterId"; //$NON-NLS-1$
	String ATTR_UPDATE_RANGE = "updateRange"; //$NON-NLS-1$
	String ATTR_SELECTION_ID = "selectionId"; //$NON-NLS-1$
	String ATTR_SELECTOR_ID = "selectorId"; //$NON-NLS-1$
	String ATTR_SHAREABLE_ID = "shareableId"; //$NON-NLS-1$
	String ATTR_TOLERANCE = "tolerance"; //$NON-NLS-1$
	String ATTR_PRIVATE = "private"; //$NON-NLS-1$
	String ATTR_INSTALL_CONTEXT = "installContext"; //$NON-NLS-1$

	/** The elements a metadata document may start with. */
	Set CONTENT_ELEMENTS = new HashSet(Arrays.asList(new String[] { OFFERING, FIX, ASSEMBLY, SHAREABLE_UNIT, SU_FRAGMENT, INSTALLABLE_UNIT }));

	/**
	 * The adapter data elements that name an artifact by its key (the eclipse artifact, the native
	 * zip); other adapter data elements may have a key attribute of their own (eclipse property,
	 * preference).
	 */
	Set ARTIFACT_ELEMENTS = new HashSet(Arrays.asList(new String[] { "artifact", "zip" })); //$NON-NLS-1$ //$NON-NLS-2$

	/** The operator elements of a selection expression. */
	Set OPERATORS = new HashSet(Arrays.asList(new String[] { SelectionOperator.AND, SelectionOperator.OR, SelectionOperator.XOR,
			SelectionOperator.NOT }));
}
