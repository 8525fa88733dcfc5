/*
 * Contract for a serializable nested element configured by name and value parameters.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

public interface IANTType extends IDOMSerializable {

	void setParameter(String name, String value);

}
