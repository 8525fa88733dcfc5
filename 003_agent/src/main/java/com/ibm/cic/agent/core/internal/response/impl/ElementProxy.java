/*
 * Base for proxies of installed model objects; a proxy matches any element whose config name
 * equals its own.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;

public abstract class ElementProxy implements IElementProxy {

	public boolean match(IElementProxy tgtElement) {
		return getConfigName().equals(tgtElement.getConfigName());
	}
}
