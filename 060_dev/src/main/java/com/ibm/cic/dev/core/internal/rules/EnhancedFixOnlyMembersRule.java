/*
 * Flags an applicability, categories or resolves element whose direct parent is a fix element
 * carrying an offeringId attribute, reporting a validation-category error on that element. check
 * first narrows by element name, then asks isOwnedOldStyleFix about the parent; a null item, any
 * other element name, or one of these elements under any other parent produces no problem.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.internal.Messages;

import org.eclipse.osgi.util.NLS;

/**
 * fail if the applicability, etc data members are specified outside of a fix that is enhanced
 */
public class EnhancedFixOnlyMembersRule extends BaseRule {
	@Override
	public void check(ISchema localDef, ISourceConverter sc, IXMLTextModelItem value) {
		if (value == null)
			return;
		String fixOnlyElement = null;
		if ("applicability".equals(value.getName()))
			fixOnlyElement = value.getName();
		else if ("categories".equals(value.getName()))
			fixOnlyElement = value.getName();
		else if ("resolves".equals(value.getName()))
			fixOnlyElement = value.getName();

		if (fixOnlyElement == null)
			return;

		if (isOwnedOldStyleFix(value)) {
			// The message gets three arguments: the element's own name and the literal strings
			// "applicability" and "offeringId".
			reportError(NLS.bind(Messages.EnhancedFixOnlyMembersRule_errElementValidOnlyInEnhancedFix,
					new Object[] { value.getName(), "applicability", "offeringId" }), value,
					value);
			return;
		}

	}

	/**
	 * Only the immediate parent is examined, so a fix further up the tree is not found; any
	 * non-null offeringId value marks the fix.
	 */
	private boolean isOwnedOldStyleFix(IXMLTextModelItem value) {
		if (value.getParent() != null && "fix".equals(value.getParent().getName())) {
			IXMLTextModelItem fix = value.getParent();
			if (fix.getAttributeValue("offeringId") != null)
				return true;
		}
		return false;
	}

	@Override
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

}
