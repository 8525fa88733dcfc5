package com.ibm.cic.common.core.utils;

/**
 * The shared status codes, under the name the utilities' callers import.
 */
public interface IStatusCodes extends com.ibm.cic.common.core.repository.IStatusCodes {
}
