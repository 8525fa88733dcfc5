/*
 * Event reporting that a repository's writable state was set, with one flag holding the new value.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryEventWritable extends RepositoryEventProperty {
    
    boolean m_writable;
    private static final long serialVersionUID = -2690105029663331536L;

    public RepositoryEventWritable(IRepository src, boolean isWritable)  {
        super(src);
        m_writable =  isWritable;
    }
    
    public boolean isWritable() {
        return m_writable;
    }
    
    public String toString() {
        // The parent's text comes first, then "SET TO" and the quoted state, so each line names
        // the repository before the new setting.
        return new StringBuffer("<RepositoryEventWritable:").append(super.toString()).append(" SET TO ") //$NON-NLS-1$ //$NON-NLS-2$
        .append(isWritable() ? "'WRITABLE' " : " 'NOT WRITABLE' ") //$NON-NLS-1$ //$NON-NLS-2$
        .append('>').toString(); 
    }
 
}
