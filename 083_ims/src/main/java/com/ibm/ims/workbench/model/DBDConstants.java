/*
 * Keyword values used across the DBD model, such as access methods and data types; value() returns
 * each constant's exact name.
 */
package com.ibm.ims.workbench.model;

public enum DBDConstants {
	ARRAY, BINARY, BIT, BYTE, CHAR, DBLE, DECIMAL, DEDB, DIR, DOUBLE, F, FB, FIRST, FLOAT, GSAM, HDAM, HERE, HIDAM, HISAM, HSAM, INDEX, INDX, INT, LAST, LOGICAL, LONG, M, MSDB, N, PHDAM, PHIDAM, PSINDEX, S, SEQ, SHISAM, SHORT, SHSAM, SNGL, SYMB, UBYTE, UINT, ULONG, USHORT, V, VB, VSAM, Y;

	public String value() {
		return name();
	}
}
