/*
 * Models a container of repository children. Both add methods only append a child: setRepositories
 * nests another repositories element here and replaces nothing.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IPreferencesElement;
import com.ibm.cic.agent.core.internal.response.IRepositoriesElement;
import com.ibm.cic.agent.core.internal.response.IRepositoryElement;

import java.util.List;

public class RepositoriesElement extends ActionElement
	implements IRepositoriesElement
{

public RepositoriesElement()
{
    super("repositories");
}

public List getRepository()
{
    return getChildren("repository");
}

public void addRepository(IRepositoryElement value)
{
    addChild(value);
}
public void setRepositories(IRepositoriesElement value)
{
    addChild(value);
}

// Falls back to the enclosing preferences element when not set here.
public boolean isPersist()
{
    if(isSetPersist()) {
        // The default true is never used here, because the attribute is known to be set.
        return getBooleanAttribute("persist", true);
    }
    // When persist is unset here, the parent must be an IPreferencesElement: with no parent this
    // throws NullPointerException, and with another parent type ClassCastException. If neither
    // node sets persist, the result is true.
    return ((IPreferencesElement)getParent()).isPersist();
}

public void setPersist(boolean persist)
{
    setBooleanAttribute("persist", persist);
}

public boolean isSetPersist()
{
    return isAttributeSet("persist");
}
}
