/*
 * Rejects an offering or fix that carries one named property by returning an error status, and
 * returns null when the property is absent or the content is neither.
 */
package com.ibm.cic.author.core.internal.rules;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.utils.LinkedProperties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Fails validation if the given property exists
 *
 */
public class PropertyNegativeExistenceRule implements IInputValidationRule {
	
	private final String fProperty;
	
	public PropertyNegativeExistenceRule(String property) {
		this.fProperty = property;
	}

	public IStatus validateContent(IContent content) {
		if(content instanceof IOfferingOrFix) {
			IOfferingOrFix of = (IOfferingOrFix)content;
			LinkedProperties props = of.getProperties();
			// A null property set passes like a missing key, so success is signalled by a null
			// return, not by an OK status.
			if(props != null && props.containsKey(fProperty)) {
				return new Status(IStatus.ERROR, "com.ibm.cic.author.core", "The property " + fProperty + " is prohibited."); //$NON-NLS-1$
			}
		} 
		return null;
	}

}
