/*
 * Marks a negation selector node that holds what it negates as container children.
 */
package com.ibm.cic.dev.core.selector;

public interface ISelectorNot extends ISelectorNodeContainer {
	
}
