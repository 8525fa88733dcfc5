package com.ibm.cic.common.core.model.adapterdata;

/**
 * A general common data interface.
 */
public interface ICommonData  {
}
