/*
 * Generator contract that takes an id, a tolerance, a version and a select expression together
 * with its parsed selector node.
 */
package com.ibm.cic.dev.core.gen;

import com.ibm.cic.dev.core.selector.ISelectorNode;

public interface IISEGenerator extends IGenerator {

	void setId(String id);
	
	void setTolerance(String tolerance);
	
	void setVersion(String simpleVersion);
	
	void setSelectExpression(String selectExpression, ISelectorNode node);
	
	
}
