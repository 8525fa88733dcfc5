/*
 * Byte codes that generator actions return from getActionId to name their kind.
 */
package com.ibm.cic.dev.p2.internal;

public interface IGeneratorActionConsts {
	public static final byte GEN_BUNDLE = 1;
	public static final byte GEN_FEATURE = 2;
}
