/*
 * A name and value pair that serializes to DOM as an Ant property.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

public interface IANTProperty extends IDOMSerializable {

	void setName(String name);

	String getName();

	void setValue(String value);

	String getValue();

}
