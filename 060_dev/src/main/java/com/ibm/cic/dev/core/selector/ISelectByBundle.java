package com.ibm.cic.dev.core.selector;

/**
 * Selection by a bundle: the selectedByBundle element.
 */
public interface ISelectByBundle extends ISelectorNode {

	public String getBundleId();

	public void setBundleId(String value);
}
