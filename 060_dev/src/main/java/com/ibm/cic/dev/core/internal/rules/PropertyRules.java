/*
 * Validates property elements of an offering against the target installer version given to the
 * constructor. check rejects tool-managed selector names outright, then applies per-name checks:
 * the two agent tolerances are compared with an expected version, the two im tolerances are
 * refused up to 1.3.0 and otherwise compared with the configured version, replace.metadata is
 * refused below 1.3.2, and manage.license.with.im must be true or false. Last, for names known to
 * VersionedOfferingProperties, the property info's own problems are reported as errors or
 * warnings.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.core.internal.IMessage;
import com.ibm.cic.common.core.internal.MessageCollector;
import com.ibm.cic.common.xml.core.BaseAttributeRule;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.im.VersionedOfferingProperties;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IPropertyInfo;
import com.ibm.cic.dev.core.utils.OfferingModelUtil;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class PropertyRules extends BaseAttributeRule {
	private static final String FALSE = "false"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	/**
	 * Must be non-null: check dereferences it for every tolerance and replace.metadata property.
	 */
	private Version fImVersion;
	
	/**
	 * Thresholds: above 1.3.0 agent tolerances must match exactly and im tolerances are allowed;
	 * replace.metadata needs at least 1.3.2.
	 */
	private static Version VER_130_DELTA = new Version(1,3,0);
	private static Version VER_132_DELTA = new Version(1,3,2);
	
	/**
	 * Tool-managed selector properties that may not be set as offering properties.
	 */
	private static final String[] PROHIBITED = new String[] { "cic.selector.arch", "cic.selector.nl",
		"cic.selector.os", "cic.selector.os_version", "cic.selector.ws"};

	public PropertyRules(Version imVersion) {
		this.fImVersion = imVersion;
	}

	@Override
	public void check(ISchema localDef, ISourceConverter sc, IXMLTextModelItem iXMLTextModelItem) {
		// Any other element gets no checks; the item itself must be non-null.
		if ("property".equals(iXMLTextModelItem.getName())) {
			String propKey = iXMLTextModelItem.getAttributeValue("name");
			
			// Looked up early but used only at the end; null means the property-info checks are
			// skipped.
			IPropertyInfo pinfo = VersionedOfferingProperties.getPropertyInfo(propKey);
			for (int i = 0; i < PROHIBITED.length; i++) {
				if (PROHIBITED[i].equals(propKey)) {
					reportAttributeError(
							Messages.bind(Messages.PropertyNameRule_err_prohibited, propKey), 
							iXMLTextModelItem, "name", propKey, sc);
					// A prohibited name stops every further check for this element.
					return;
				}
			}
			
			if ("agent.tolerance".equals(propKey))
				if (checkPropertyHasValue(iXMLTextModelItem)) {
					String agentTol = iXMLTextModelItem.getAttributeValue("value");
					Version expected = this.fImVersion;
					boolean exact = false;
					// Above 1.3.0 the tolerance must equal 1.3.0: with fImVersion 1.4.0, a value
					// decoding to 1.3.0 passes and 1.3.1 fails; otherwise expected is the
					// configured version and only a lower value is an error.
					if (fImVersion.compareTo(VER_130_DELTA) > 0) {
						expected = VER_130_DELTA;
						exact = true;
					}
					// Qualifiers are dropped on both sides, so 1.2.0.v2010 compares equal to
					// 1.2.0.
					expected = removeQualifier(expected);
					// Parsed as a version range whose minimum is decoded through CoreNomenclature
					// before comparing.
					checkAgentTolerance(agentTol, expected, iXMLTextModelItem, sc, propKey, exact, true, true);
				}

			if ("displayable.agent.tolerance".equals(propKey))
				if (checkPropertyHasValue(iXMLTextModelItem)) {
					String agentTol = iXMLTextModelItem.getAttributeValue("value");
					Version expected = this.fImVersion;
					boolean exact = false;
					if (fImVersion.compareTo(VER_130_DELTA) > 0) {
						expected = VER_130_DELTA;
						exact = true;
					}
					expected = removeQualifier(expected);
					// The displayable form is a plain version, neither a range nor encoded.
					checkAgentTolerance(agentTol, expected, iXMLTextModelItem, sc, propKey, exact, false, false);
				}
			
			if ("im.tolerance".equals(propKey)) {
				// At or below 1.3.0 only the name is flagged and the value is not examined.
				if (fImVersion.compareTo(VER_130_DELTA) <= 0)
					reportAttributeError(
							Messages.bind(Messages.PropertyRules_unsupportedPropErr, "im.tolerance", fImVersion.toString()), 
							iXMLTextModelItem, "name", "im.tolerance", sc);
				else
					if (checkPropertyHasValue(iXMLTextModelItem)) {
						String agentTol = iXMLTextModelItem.getAttributeValue("value");
						// Non-exact comparison: lower is an error, higher a warning, equal passes.
						checkAgentTolerance(agentTol, removeQualifier(fImVersion), iXMLTextModelItem, sc, propKey, false, true, true);
					}
			}
			
			if ("displayable.im.tolerance".equals(propKey)) {
				if (fImVersion.compareTo(VER_130_DELTA) <= 0)
					reportAttributeError(
							Messages.bind(Messages.PropertyRules_unsupportedPropErr, "displayable.im.tolerance", fImVersion.toString()), 
							iXMLTextModelItem, "name", "displayable.im.tolerance", sc);
				else
					if (checkPropertyHasValue(iXMLTextModelItem)) {
						String agentTol = iXMLTextModelItem.getAttributeValue("value");
						checkAgentTolerance(agentTol, removeQualifier(fImVersion), iXMLTextModelItem, sc, propKey, false, false, false);
					}
			}
			
			// Flagged on the name alone, whatever the value.
			if ("replace.metadata".equals(propKey) && (fImVersion.compareTo(VER_132_DELTA) < 0) ) {
				reportAttributeError(
						Messages.bind(Messages.PropertyRules_unsupPropInVersion, "replace.metadata", fImVersion.toString()), 
						iXMLTextModelItem, "name", propKey, sc);
				
			}
			
			if ("manage.license.with.im".equals(propKey)) {
				checkBoolProperty(propKey, iXMLTextModelItem, sc);
			}
			
			// Names without property info end here, after the specific checks above.
			if (pinfo == null)
				return;
			
			// An empty value is reported as an error and the property-info check is skipped.
			if (checkPropertyHasValue(iXMLTextModelItem)) {
				// The parent's properties are passed to pinfo together with this value and the
				// target version.
				Map<String, IXMLTextModelItem> offeringProperties = OfferingModelUtil.getOfferingProperties(iXMLTextModelItem.getParent());
				String propValue = iXMLTextModelItem.getAttributeValue("value");
				MessageCollector collector = pinfo.getProblems(offeringProperties, propValue, fImVersion);
				Iterator<IMessage> iterator = collector.getMessages().iterator();
				while (iterator.hasNext()) {
					IMessage message = iterator.next();
					// Only type 3 becomes an error; every other type is reported as a warning.
					int severity = message.getMessageType();
					// 3 is the error severity
					if (severity == 3)
						reportError(message.getMessage(), iXMLTextModelItem, iXMLTextModelItem);
					else
						reportWarning(message.getMessage(), iXMLTextModelItem, iXMLTextModelItem);
				}
					
			}

			
		}
	}

	/**
	 * Null or empty gives a no-value error; otherwise only exact lowercase "true" or "false" pass,
	 * so "True" fails.
	 */
	private void checkBoolProperty(String prop, IXMLTextModelItem iXMLTextModelItem, ISourceConverter sc) {
		String val = iXMLTextModelItem.getAttributeValue("value");
		if (val == null || val.length() == 0) {
			reportAttributeError(Messages.bind(Messages.PropertyRules_errNoVal, prop), iXMLTextModelItem, "value", val, sc);
			return;
		}
		if (!(TRUE.equals(val) || FALSE.equals(val))) {
			reportAttributeError(Messages.bind(Messages.PropertyRules_errNotABool, prop), iXMLTextModelItem, "value", val, sc);
		}
		
	}

	/**
	 * Keeps major, minor and micro only.
	 */
	private Version removeQualifier(Version from) {
		return new Version(from.getMajor(), from.getMinor(), from.getMicro());
	}
	
	/**
	 * exact demands equality; coded decodes through CoreNomenclature; isRange parses val as a
	 * range and uses its minimum. Non-exact with expected 1.2.0: 1.1.0 is an error, 1.3.0 a
	 * warning.
	 */
	private void checkAgentTolerance(String val, Version expected,
			IXMLTextModelItem iXMLTextModelItem, ISourceConverter sc, String prop, boolean exact, boolean coded, boolean isRange) {
		try {
			Version ver = null;
			VersionRange range = null;
			if (isRange) {
				range = new VersionRange(val);
				ver = range.getMinimum();
			} else {
				ver = new Version(val);
			}
			
			if (coded) {
				ver = CoreNomenclature.decodeAgentTolerance(ver);
			}
	
			
			ver = removeQualifier(ver);
			
			if (exact) {
				if (ver.compareTo(expected) != 0) {
					reportAttributeError(
							Messages.bind(Messages.PropertyRules_errExactFail, new Object[] {fImVersion.toString(), prop, expected.toString()}) ,
							iXMLTextModelItem, "value", val, sc);
				}
			}
			else if (ver.compareTo(expected) < 0)
				reportAttributeError(
						Messages.bind(Messages.PropertyRules_errIncompatTolerance, expected.toString(), prop) ,
						iXMLTextModelItem, "value", val, sc);
			else if (ver.compareTo(expected) > 0)
				reportAttributeWarning(
						Messages.bind(Messages.PropertyRules_errGreaterFail, prop, expected.toString()) ,
						iXMLTextModelItem, "value", val, sc);
		} catch (Exception ex) {
			// Any exception from parsing or decoding is reported as an invalid value on the value
			// attribute.
			reportAttributeError(Messages.bind(Messages.PropertyRules_errInvalidValue, val, prop), iXMLTextModelItem, "value", val, sc);
		}
	}

	/**
	 * Reports a null or empty value as an error on the element and returns false so callers skip
	 * their value checks.
	 */
	private boolean checkPropertyHasValue(IXMLTextModelItem propItem) {
		String val = propItem.getAttributeValue("value");
		if (val == null || val.length() == 0) {
			reportError(Messages.bind(Messages.PropertyRules_errNoValue, propItem.getAttributeValue("name")), propItem, propItem);
			return false;
		}
		return true;
	}


	@Override
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}
	
}
