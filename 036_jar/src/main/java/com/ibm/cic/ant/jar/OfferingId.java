package com.ibm.cic.ant.jar;

/**
 * Nested element naming an offering by id, version and tolerance.
 */
public class OfferingId extends Id {
}
