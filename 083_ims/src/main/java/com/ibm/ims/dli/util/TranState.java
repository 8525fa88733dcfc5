package com.ibm.ims.dli.util;

/**
 * The transaction states a PSB's connection can be in.
 */
public enum TranState {
	TRAN_OPEN_IDLE, TRAN_IMPLICIT_LOCAL, TRAN_XA_ACTIVE, TRAN_XA_ENDED, TRAN_XA_PREPARED
}
