/*
 * Base for rules that handle several element names: subclasses register each name with an integer
 * cookie via addHandledElement, and check passes items whose name is registered to checkElement
 * with that cookie.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.ISchema;

import java.util.HashMap;

public abstract class MultiElementRule extends BaseRule {
	/**
	 * Maps element name to its Integer cookie; registering a name again replaces its cookie.
	 */
	private HashMap fElements = new HashMap();
	
	public final void check(ISchema localDef, ISourceConverter sc, IXMLTextModelItem value) {
		if (value != null) {
			// Null items and unregistered names are skipped silently.
			Integer ij = (Integer)fElements.get(value.getName());
			if (ij != null) {
				int i = ij.intValue();
				checkElement(i, localDef, value, sc);
			}
		}
	}
	
	protected void addHandledElement(String name, int cookie) {
		fElements.put(name, cookie);
	}
	
	protected abstract void checkElement(int cookie, ISchema localDef, IXMLTextModelItem value, ISourceConverter sc);
}
