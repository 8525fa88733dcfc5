/*
 * A nested Ant element set up by named string parameters, serializable to DOM.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

public interface IANTType extends IDOMSerializable {

	void setParameter(String name, String value);

}
