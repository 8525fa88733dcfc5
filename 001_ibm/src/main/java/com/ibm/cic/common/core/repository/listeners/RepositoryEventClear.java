/*
 * Event recording a clear() call on a repository together with the status it returned, so that
 * listeners can read the outcome through getStatus.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.IStatus;

public class RepositoryEventClear extends RepositoryEventProperty {

    IStatus m_status;

    public RepositoryEventClear(IRepository src, IStatus statusToInsure)  {
        super(src);
        m_status =  statusToInsure;
    }
    
    
    

    /**
     * The repository may be null here, but m_status must not be, or m_status.toString() throws
     * NullPointerException.
     */
    public String toString() {
        return new StringBuffer("<RepositoryEventClear: '").append((getRepository() == null) ? "null?" : getRepository().getName()) //$NON-NLS-1$ //$NON-NLS-2$
        .append(".clear() WAS CALLED, RETURNED STATUS:'").append(m_status.toString()).append("'>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
     } 

    public IStatus getStatus() {
        return m_status;
    }
}
