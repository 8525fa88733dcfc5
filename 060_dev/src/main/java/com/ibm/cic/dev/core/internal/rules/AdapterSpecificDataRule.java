/*
 * Checks the attributes of elements inside adapterSpecificData against the adapter schema for the
 * element's path. Each defined attribute's value is checked, and any attribute on the element that
 * the schema does not define is reported as an error. The adapter id comes from the enclosing iu.
 * A missing id or the execute adapter ends the check silently, while an unregistered schema skips
 * only the attribute checks. When the enclosing su has installContext set to true, perform
 * elements are also checked against the installContext schema, and problems there are reported as
 * warnings.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.BaseAttributeRule;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IValueRestriction;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;

import org.osgi.framework.Version;

public class AdapterSpecificDataRule extends BaseAttributeRule {

	private Version fVersion;

	public AdapterSpecificDataRule(Version target) {
		fVersion = target;
	}

	public void check(ISchema schema, ISourceConverter converter,
			IXMLTextModelItem item) {
		IXMLPath path = CicXMLCore.getDefault().xmlItemToPath(item);
		int idx = path.indexOf("adapterSpecificData");
		if (idx < 0) {
			return;
		}
		// The trimmed path also feeds validatePerformStatement, so both schemas are searched from
		// adapterSpecificData down.
		path = path.removeFirstSegments(idx);

		String adapter = AdapterUtils.getAdapterId(item);
		// Unlike AdapterContainerRule, a missing adapter id is not reported here; it also skips
		// the installContext check.
		if (adapter == null) {
			return;
		} else if ("execute".equals(adapter)) {
			return;
		}

		ISchema adapterSchema = CICDevCore.getDefault()
				.getAdapterSchema(adapter, fVersion);
		if (adapterSchema != null) {
			IElementDefinition def = adapterSchema.findByPath(path);
			if (def != null) {
				IAttributeDefinition[] attrs = def.getAttributes();

				// check existing attribute values
				for (int i = 0; i < attrs.length; i++) {
					// Absent attributes are passed as null values, so checkAttribute also sees
					// defined attributes the element lacks.
					checkAttribute(item, attrs[i], item.getAttributeValue(attrs[i].getName()), converter);
				}

				// check all existing attributes to the defined ones so that we don't permit unknown attributes
				String[] names = item.getAttributeNames();
				// The reverse pass: attributes present on the element but undefined in the schema
				// are errors.
				for (int i = 0; i < names.length; i++) {
					IAttributeDefinition attr = def.getAttribueDefinition(names[i]);
					if (attr == null) {
						reportAttributeError(Messages.bind(Messages.AdapterSpecificDataRule_unexpectedAttr, names[i], item.getName()), item, names[i], item.getAttributeValue(names[i]), converter);
					}
				}

			}
		}

		// Reached even when no adapter schema is registered, so the installContext check does not
		// depend on it.
		IXMLTextModelItem suItem = getParentSu(item);
		boolean isInstallContext = false;
		if (suItem != null) {
			String installContextAttrValue = suItem.getAttributeValue("installContext");
			isInstallContext = Boolean.parseBoolean(installContextAttrValue);
		}
		
		// Only perform elements get the installContext check.
		if (isInstallContext && item.getName().equals("perform")) { //$NON-NLS-1$
			validatePerformStatement(item, converter, path);
		}
	}

	/**
	 * Looks up the already trimmed path in the installContext schema. Each defined attribute whose
	 * type is a value restriction has its current value tested, and undefined attributes are
	 * flagged. All problems are warnings, not errors.
	 */
	protected void validatePerformStatement(IXMLTextModelItem item,
			ISourceConverter converter, IXMLPath path) {
		ISchema installContextSchema = CICDevCore.getDefault().getAdapterSchema("installContext", fVersion);
		if (installContextSchema != null) {
			IElementDefinition def = installContextSchema.findByPath(path);
			if (def == null) {
				return;
			}
			
			IAttributeDefinition attrs[] = def.getAttributes();
			for (int i = 0; i < attrs.length; i++) {
				IAttributeDefinition attr = attrs[i];
				IReferencable type = attr.getAttributeType();
				// Attributes whose type is not a value restriction are not value-checked.
				if (type instanceof IValueRestriction) {
					IValueRestriction restrict = (IValueRestriction) type;
					if (!restrict.isValueValid(attr.getName(),
							item.getAttributeValue(attr.getName()))) {
						reportAttributeWarning(Messages
								.bind(Messages.AdapterSpecificDataRule_invalidAttrValueInInstallContextSU,
										new String[] {
												item.getName(),
												attr.getName(),
												item
														.getAttributeValue(attr
																.getName()) }),
								item, attr.getName(), item.getAttributeValue(attr
										.getName()), converter);
					}
				}
			}
			
			// check all existing attributes to the defined ones so that we don't permit unknown attributes
			String[] names = item.getAttributeNames();
			for (int i = 0; i < names.length; i++) {
				IAttributeDefinition attr = def.getAttribueDefinition(names[i]);
				if (attr == null) {
					reportAttributeWarning(Messages.bind(Messages.AdapterSpecificDataRule_unexpectedAttr, names[i], item.getName()), item, names[i], item.getAttributeValue(names[i]), converter);
				}
			}
		}
	}

	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}

	/**
	 * Same ancestor search as in AdapterContainerRule: the item itself is excluded, and the result
	 * is null when there is no su ancestor.
	 */
	public IXMLTextModelItem getParentSu(IXMLTextModelItem item) {
		IXMLTextModelItem suItem = item;
		do {
			suItem = suItem.getParent();
		} while(suItem != null && !suItem.getName().equals("su"));
		return suItem;
	}

}
