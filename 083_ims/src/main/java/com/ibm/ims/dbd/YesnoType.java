package com.ibm.ims.dbd;

/**
 * A DBD yes/no option (Y or N).
 */
public enum YesnoType {
	N, Y;

	public String value() {
		return name();
	}
}
