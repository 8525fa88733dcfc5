package com.ibm.ims.dli;

/**
 * The AIB a DL/I call returned, kept with the path the call filled.
 */
public class AIBImpl implements AIB, Cloneable {

	private DBPCB dbpcb;
	private int oaUse;

	public AIBImpl(DBPCB dbpcb, int oaUse) {
		this.dbpcb = dbpcb;
		this.oaUse = oaUse;
	}

	public DBPCB getDBPCB() {
		return dbpcb;
	}

	public int getOAUse() {
		return oaUse;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
