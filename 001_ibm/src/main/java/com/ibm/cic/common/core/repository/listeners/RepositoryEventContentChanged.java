/*
 * Event reporting that one content item held by a repository has changed, carrying that item for
 * listeners.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryEventContentChanged extends RepositoryEventProperty {
    
    IContent m_content;
    private static final long serialVersionUID = -950636566260227614L;

    public RepositoryEventContentChanged(IRepository src, IContent a_content)  {
        super(src);
        m_content = a_content;
    }
    
    public IContent getContent() {
        return m_content;
    }
    
    public String toString() {
        // A null content prints as "null?", so the event can still be logged when no item was
        // supplied.
        return new StringBuffer("<RepositoryEventContentChanged :'").append((getContent() == null) ? "null?" : getContent().getName()).append("' IN ").append(super.toString()).append('>').toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
 
}
