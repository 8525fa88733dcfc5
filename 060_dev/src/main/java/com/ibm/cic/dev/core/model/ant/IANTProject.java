package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

/**
 * Children are written in the order they are added.
 */
public interface IANTProject extends IDOMSerializable {

	void setName(String name);

	void setDefaultTarget(IANTTarget target);

	void addTarget(IANTTarget target);

	void addProperty(IANTProperty property);

	void addChild(IDOMSerializable child);

	/**
	 * Compares targets by name.
	 */
	boolean containsTarget(IANTTarget target);

	/** The property of the name the project declares; null when there is none. */
	IANTProperty getProperty(String name);

}
