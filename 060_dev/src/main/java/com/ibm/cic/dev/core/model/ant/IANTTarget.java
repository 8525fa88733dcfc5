/*
 * Declares what a build target offers on top of DOM serialization: a name, dependencies, a
 * description, and its tasks.
 */
package com.ibm.cic.dev.core.model.ant;

import com.ibm.cic.dev.core.model.IDOMSerializable;

public interface IANTTarget extends IDOMSerializable {

    public void setName(String name);

    public String getName();

    public void addDependency(IANTTarget other);

    public void setDescription(String description);

    public void addTask(IANTTask task);

    public IANTTask[] getTasks();
}
