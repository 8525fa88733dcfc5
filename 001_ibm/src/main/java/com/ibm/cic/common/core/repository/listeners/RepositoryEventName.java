/*
 * Event announcing the new name given to a repository. The name is held as given and may be null.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryEventName extends RepositoryEventProperty {

    private static final long serialVersionUID = -884693796737459148L;
    private String m_name;

    public RepositoryEventName(IRepository src, String a_name)  {
        super(src);
        m_name =  a_name;
    }
    
    public String getName() {
        return m_name;
    }
    
    public String toString() {
        // For a name "repoA" the text begins "<RepositoryEventName : New name:repoATO  ", followed
        // by the parent's text and ">".
        return new StringBuffer("<RepositoryEventName : New name:").append((getName() == null) ? "null?" : getName()).append("TO  ").append(super.toString()).append('>').toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }
 
}
