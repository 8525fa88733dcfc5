/*
 * Contract for a serializable Ant property whose name and value can be both read and written.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

public interface IANTProperty extends IDOMSerializable {

	void setName(String name);

	String getName();

	void setValue(String value);

	String getValue();

}
