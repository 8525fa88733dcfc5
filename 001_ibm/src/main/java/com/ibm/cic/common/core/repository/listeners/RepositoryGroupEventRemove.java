/*
 * Event reporting that a repository left a repository group, built from the group and the removed
 * repository through RepositoryGroupEvent.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.internal.repository.RepositoryRef;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

public class RepositoryGroupEventRemove extends RepositoryGroupEvent {

    private static final long serialVersionUID = -4544680742303632824L;

    public RepositoryGroupEventRemove(IRepositoryGroup group, IRepository src)  {
        super(group, src);
    }
    
    public String toString() {
        // The reference count is read at print time, so it shows the RepositoryRef's count when
        // toString runs, for example "(1)>". A repository that is not a RepositoryRef gives "()>".
        return new StringBuffer("<RepositoryGroupEventRemove:").append(super.toString()).append("(").append((getRepository() instanceof RepositoryRef)?  Integer.toString(((RepositoryRef) getRepository()).getReferenceCount()) : "").append(")>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
     }	

}
