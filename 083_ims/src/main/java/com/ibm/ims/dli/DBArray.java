package com.ibm.ims.dli;

/**
 * The value of an array field.
 */
public interface DBArray {
}
