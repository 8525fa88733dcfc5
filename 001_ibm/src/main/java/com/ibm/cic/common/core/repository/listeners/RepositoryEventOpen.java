/*
 * Event reporting that a repository was opened or closed, with a single flag giving the new state.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryEventOpen extends RepositoryEventProperty {
    
    private static final long serialVersionUID = 3943645772272686402L;
    /**
     * True means the repository was opened and false means closed. toString prints this as OPENED
     * or CLOSED.
     */
    boolean m_open;

    public RepositoryEventOpen(IRepository src, boolean isOpen)  {
        super(src);
        m_open =  isOpen;
    }
    
    public boolean isOpen() {
        return m_open;
    }
    
    public String toString() {
        return new StringBuffer("<RepositoryEventOpen:").append(super.toString()).append(" was ") //$NON-NLS-1$ //$NON-NLS-2$
        .append(isOpen() ? "OPENED" : "CLOSED") //$NON-NLS-1$ //$NON-NLS-2$
        .append('>').toString(); 
    }
 
}
