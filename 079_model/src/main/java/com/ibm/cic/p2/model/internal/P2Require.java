/*
 * Wraps a p2 required capability and reads its fields, translating its range to an OSGi version
 * range and its filter to text.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.expression.IMatchExpression;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Wraps a p2 required capability; equal when the wrapped requirements are equal.
 */
public class P2Require implements IP2Require {

	private final IRequiredCapability fReq;

	public P2Require(IRequiredCapability req) {
		fReq = req;
	}

	public String getNamespace() {
		return fReq.getNamespace();
	}

	public String getName() {
		return fReq.getName();
	}

	public VersionRange getRange() {
		return CicP2Model.toOSGiVersionRange(fReq.getRange());
	}

	public String getRangeStr() {
		return fReq.getRange().toString();
	}

	public boolean isOptional() {
		// A requirement is optional when its minimum count is zero; a minimum of one or more makes
		// it mandatory.
		return fReq.getMin() == 0;
	}

	public String getFilter() {
		IMatchExpression filter = fReq.getFilter();
		if (filter != null) {
			// The filter text is the first parameter of the match expression; a requirement
			// without a filter gives null.
			return filter.getParameters()[0].toString();
		}
		return null;
	}

	public Object getAdapter(Class adapter) {
		// Both the required-capability type and the general requirement type return the wrapped
		// requirement.
		if (IRequiredCapability.class.equals(adapter) || IRequirement.class.equals(adapter)) {
			return fReq;
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean equals(Object o) {
		return o instanceof P2Require && ((P2Require) o).fReq.equals(fReq);
	}

	public int hashCode() {
		return fReq.hashCode();
	}

	public String toString() {
		return fReq.toString();
	}
}
