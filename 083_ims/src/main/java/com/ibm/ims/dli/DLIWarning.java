package com.ibm.ims.dli;

/**
 * A warning from a DL/I call; warnings are chained.
 */
public class DLIWarning extends DLIException {

	private DLIWarning nextWarning;

	public DLIWarning(String message) {
		super(message);
	}

	public DLIWarning getNextWarning() {
		return nextWarning;
	}

	public void setNextWarning(DLIWarning nextWarning) {
		this.nextWarning = nextWarning;
	}
}
