/*
 * Contract for a serializable Ant task with a name, attribute parameters and nested types.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

public interface IANTTask extends IDOMSerializable {

	String getTaskName();

	void addParamater(String name, String value);

	void addType(IANTType type);

}
