package com.ibm.cic.common.core.model.adapterdata;

/**
 * The resolver an adapter data parser hands out (through its getAdapter) for the artifacts its
 * data refers to.
 */
public interface IAdapterDataResolver {
}
