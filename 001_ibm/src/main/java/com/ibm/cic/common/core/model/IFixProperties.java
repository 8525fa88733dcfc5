/*
 * Property keys for fixes; it adds none beyond those shared with offerings.
 */
package com.ibm.cic.common.core.model;

public interface IFixProperties extends IOfferingFixProperties {


	
}
