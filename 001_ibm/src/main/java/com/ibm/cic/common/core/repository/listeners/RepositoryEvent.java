/*
 * Base event for repository listeners, whose source is the repository itself; getRepository casts
 * it back, and toString quotes the repository's name, or prints null when there is none.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

import java.util.EventObject;

@SuppressWarnings("serial")
public abstract class RepositoryEvent extends EventObject {

	public RepositoryEvent(Object source) {
		super(source);
	}

	public IRepository getRepository()
	{
		return (IRepository) getSource();
	}
	

    public String toString() {
        return new StringBuffer("REPOSITORY'").append((getRepository() == null) ? "null" : getRepository().getName()) //$NON-NLS-1$ //$NON-NLS-2$
        .append('\'').toString();
     }	
}
