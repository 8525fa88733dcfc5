package com.ibm.ims.dli;

/**
 * The value of a structure field.
 */
public interface DBStruct {
}
