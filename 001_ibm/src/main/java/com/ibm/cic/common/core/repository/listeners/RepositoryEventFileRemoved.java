/*
 * Event reporting that a file, identified by its location, was removed from a repository, so that
 * listeners can act on the removed location.
 */
package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;

public class RepositoryEventFileRemoved extends RepositoryEventProperty {

    ICicLocation m_location;
    private static final long serialVersionUID = 1849295268582615617L;

    public RepositoryEventFileRemoved(IRepository src, ICicLocation a_location)  {
        super(src);
        m_location =  a_location;
    }
    

    
    
    public ICicLocation getCicLocation() {
        return m_location;
    }


    public String toString() {
        // The location is printed through its own toString rather than a name, and a null location
        // prints as "null?".
        return new StringBuffer("<RepositoryEventFileRemoved: FILE'").append((getCicLocation() == null) ? "null?" : getCicLocation().toString()).append("' FROM ").append(super.toString()).append('>').toString(); //$NON-NLS-1$ //$NON-NLS-2$
     }	
    
 
}
