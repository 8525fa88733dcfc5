/*
 * Generator contract taking an id, a tolerance and required selector expressions added one at a
 * time.
 */
package com.ibm.cic.dev.core.gen;

public interface IRSEGenerator extends IGenerator {

	void addRequiredSelector(String selExp);
	
	void setTolerance(String tolerance);

	void setId(String id);
}
