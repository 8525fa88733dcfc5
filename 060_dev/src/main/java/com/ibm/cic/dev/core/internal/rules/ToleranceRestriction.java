/*
 * Value restriction that accepts null or any string the OSGi VersionRange parser accepts, with no
 * fixed value set and no proposals.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IValueRestriction;
import com.ibm.cic.dev.core.internal.Messages;

import org.eclipse.osgi.service.resolver.VersionRange;

public class ToleranceRestriction implements IValueRestriction {

	public ToleranceRestriction() {
		super();
	}

	/**
	 * The message is built from the attribute name and the rejected value.
	 */
	public String getFailureMessage(String at, String value) {
		return Messages.bind(Messages.ToleranceRestriction_failure_msg, at, value);
	}

	public String[] getValues() {
		return new String[0];
	}

	public boolean isFixedValueSet() {
		return false;
	}

	/**
	 * Null counts as valid; a RuntimeException from parsing is logged at debug level and makes the
	 * value invalid.
	 */
	public boolean isValueValid(String at, String value) {
		
		if (value != null) {
			try {
				new VersionRange(value);
			} catch (RuntimeException e) {
				ExceptionUtil.debugLog(e);
				return false;
			}
		}
		
		return true;
	}

	public void init(ISchema applicableSchema) {
	}

	public String[] getValueProposals(String existing) {
		return new String[0];
	}

}
