/*
 * Requires a featureGroup element sitting directly under an offering element to have a kind
 * attribute equal to the value held in Messages.FeatureGroupRule_attrValReqNVis, otherwise
 * reporting an error on that element; nested feature groups are not checked.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.internal.Messages;

public class FeatureGroupRule extends BaseRule {
	@Override
	public void check(ISchema localDef, ISourceConverter sc, IXMLTextModelItem value) {
		if (isRoot(value)) {

			String kind = value.getAttributeValue("kind");
			if (!Messages.FeatureGroupRule_attrValReqNVis.equals(kind)) {
				reportError(Messages.FeatureGroupRule_errRootFeatGroupKind, value, value);
			}
		}
	}

	/**
	 * Null-safe; true only for a featureGroup whose immediate parent is named offering.
	 */
	private boolean isRoot(IXMLTextModelItem value) {
		if (value != null && "featureGroup".equals(value.getName()) && value.getParent() != null
				&& "offering".equals(value.getParent().getName()))
			return true;
		return false;
	}

	@Override
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

}
