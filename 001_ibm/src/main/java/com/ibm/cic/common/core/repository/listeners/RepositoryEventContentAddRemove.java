/*
 * Event reporting that one content item was added to or removed from a repository, with a single
 * flag choosing between the two.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryEventContentAddRemove extends RepositoryEventProperty {
    
    IContent m_content;
    /**
     * True means the content was added and false means removed. toString uses it to pick both the
     * verb and the preposition, for example "ADDED 'x' to" or "REMOVED 'x' from".
     */
    boolean m_added;
    private static final long serialVersionUID = -5048778903272073694L;

    public RepositoryEventContentAddRemove(IRepository src, IContent a_content, boolean a_added)  {
        super(src);
        m_content = a_content;
        m_added = a_added;
    }
    
    public boolean isAdded() {
        return m_added;
    }
    
    public IContent getContent() {
        return m_content;
    }

    public String toString() {
        return new StringBuffer("<RepositoryEventContentAddRemove:").append(isAdded() ? "ADDED '" : "REMOVED '").append((getContent() == null) ? "null" : getContent().getName()).append(isAdded() ? "' to " : "' from ").append(super.toString()).append('>').toString(); //$NON-NLS-1$ //$NON-NLS-2$
     }   
 
}
