/*
 * Declares an internal selection item that exposes a selector id.
 */
package com.ibm.cic.dev.core.model;

public interface IAuthorInternalSelection extends IAuthorItem {

	public String getSelectorId();

}
