/*
 * Pairs an identity with a version through BaseUnit, or copies both from existing content.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;

import org.osgi.framework.Version;

public class IdAndVersion extends BaseUnit {

	public IdAndVersion(IIdentity id, Version version) {
		super(id, version);
	}


	public IdAndVersion(IContent content) {
		this(content.getIdentity(), content.getVersion());
	}
}
