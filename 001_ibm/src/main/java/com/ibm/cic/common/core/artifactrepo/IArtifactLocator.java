package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.repository.IRepository;

import java.io.File;

/**
 * Locator that also knows its artifact and the repositories it is read from and written to.
 */
public interface IArtifactLocator extends IContentLocator {
    
    /**
     * The artifact referenced by this locator
     * @return IArtifact
     */
    IArtifact getArtifact();
    
    /**
     * The key of the artifact referenced by this locator
     * @return IArtifactKey
     */
    IArtifactKey getArtifactKey();
    
    /**
     * @return the repository the artifact belongs to
     */
    IRepository getArtifactRepository();
    
    /**
     * @return the repository the artifact can be downloaded/installed into
     */
    IRepository getArtifactWriteRepository();
    
    /**
     * Reveals physical location of the artifact, if available
     * @return File or <code>null</code>
     */
    File revealFile();
}
