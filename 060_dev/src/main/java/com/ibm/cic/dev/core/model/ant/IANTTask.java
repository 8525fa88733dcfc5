/*
 * An Ant task with a name, string parameters and nested types, serializable to DOM.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

public interface IANTTask extends IDOMSerializable {

	String getTaskName();

	void addParamater(String name, String value);

	void addType(IANTType type);

}
