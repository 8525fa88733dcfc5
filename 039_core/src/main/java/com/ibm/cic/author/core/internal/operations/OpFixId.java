package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IIdentity;

import org.osgi.framework.Version;

/**
 * Identifies a fix by id, version and tolerance, with the method that chooses the artifacts copied
 * for it.
 */
public class OpFixId extends OpId {

	private String method;

	public OpFixId(IIdentity identity, Version version) {
		super(identity, version);
	}

	public OpFixId() {
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public String toString() {
		return super.toString() + " method=" + method; //$NON-NLS-1$
	}
}
