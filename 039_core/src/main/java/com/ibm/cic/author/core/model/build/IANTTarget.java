/*
 * Contract for a serializable Ant target with a name, a description, dependencies on other
 * targets, and tasks.
 */
package com.ibm.cic.author.core.model.build;

import com.ibm.cic.author.core.model.IDOMSerializable;

public interface IANTTarget extends IDOMSerializable {

	void setName(String name);

	String getName();

	void addDependency(IANTTarget other);

	void setDescription(String description);

	void addTask(IANTTask task);

}
