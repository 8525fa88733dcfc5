package com.ibm.cic.licensing.common.util;

import java.util.EventObject;

/**
 * A change of the user's activity in the UI: blocked when the UI went idle, unblocked when the
 * user is active again.
 */
public class LicUserActivityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean block;

	public LicUserActivityEvent(Object source, boolean block) {
		super(source);
		this.block = block;
	}

	public boolean isBlock() {
		return block;
	}
}
