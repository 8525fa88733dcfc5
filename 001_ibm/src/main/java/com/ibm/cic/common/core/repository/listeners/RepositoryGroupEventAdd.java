/*
 * Event reporting that a repository joined a repository group, built from the group and the added
 * repository through RepositoryGroupEvent.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.internal.repository.RepositoryRef;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

public class RepositoryGroupEventAdd extends RepositoryGroupEvent {

    private static final long serialVersionUID = -987679824044693486L;

    public RepositoryGroupEventAdd(IRepositoryGroup group, IRepository src)  {
        super(group, src);
    }
    
    public String toString() {
        // The parentheses always appear. They hold the reference count when the repository is a
        // RepositoryRef and are otherwise empty; a count of 2 gives "(2)>", and a plain repository
        // gives "()>".
        return new StringBuffer("<RepositoryGroupEventAdd:").append(super.toString()).append("(").append((getRepository() instanceof RepositoryRef)?  Integer.toString(((RepositoryRef) getRepository()).getReferenceCount()) : "").append(")>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
     }	
    
 

}
