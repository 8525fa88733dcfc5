/*
 * Warns, at validation category, when an information element is a direct child of a featureGroup
 * that is itself a direct child of an offering. Null items, other element names, and information
 * elements under any other parents are ignored.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.internal.Messages;

public class InformationRule extends BaseRule {
	@Override
	public void check(ISchema localDef, ISourceConverter sc, IXMLTextModelItem value) {
		if (value == null || !"information".equals(value.getName()))
			return;
		// only report error in Feature Group
		if (isOwnedByRootFeatureGroup(value)) {
			// Reported with warning severity.
			reportWarning(Messages.InformationRule_errInfoInfeatureRoot, value, value);
		}
	}

	/**
	 * Walks exactly two levels up: the parent must be named featureGroup and the grandparent
	 * offering.
	 */
	private boolean isOwnedByRootFeatureGroup(IXMLTextModelItem value) {
		if (value.getParent() != null && "featureGroup".equals(value.getParent().getName())) {
			IXMLTextModelItem fg = value.getParent();
			if (fg.getParent() != null && "offering".equals(fg.getParent().getName()))
				return true;
		}
		return false;
	}

	@Override
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}
}
