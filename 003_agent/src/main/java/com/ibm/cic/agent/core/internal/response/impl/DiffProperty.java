/*
 * Diff node for a property change, adding nothing to the base node's behavior.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;

public class DiffProperty extends Diff {

	public DiffProperty(IElementProxy source, IElementProxy target) {
		super(source, target);
	}

}
