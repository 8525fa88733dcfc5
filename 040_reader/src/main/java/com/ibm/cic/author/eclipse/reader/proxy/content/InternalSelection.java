/*
 * Wraps a name as a simple identity, turns it on request into an installable unit selector from
 * the shared factory, and prints the wrapped id in toString.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnitSelector;
import com.ibm.cic.common.core.model.SimpleIdentity;

public class InternalSelection {

	/**
	 * Public and mutable; the selector is always built from whatever identity it holds at call
	 * time.
	 */
	public IIdentity id;
	
	public InternalSelection(String name) {
		id = new SimpleIdentity(name);
	}
	
	public IInstallableUnitSelector toInternalSelection() {		
		return CicFactory.getInstance().createInstallableUnitSelector(id);
	}
	
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("InternalSelection(");
		builder.append(id.getId());
		builder.append(')');

		return builder.toString();
	}

}
