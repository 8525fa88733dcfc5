/*
 * Ant task that gathers nested artifact and metadata repository entries, validates each one, turns
 * them into URI arrays and runs MetadataForP2Op to write results into the destination metadata and
 * artifact directories. Validation must come before conversion, because each entry's URI is only
 * computed by its validate call. An error status from the operation fails the build unless
 * failOnError is false, while a warning status is only logged.
 */
package com.ibm.cic.ant.p2.createmetadata;

import com.ibm.cic.ant.NetworkTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.dev.p2.ops.MetadataForP2Op;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This is an ANT task to create p2 metadata off of a set of p2 metadatas and artifacts
 */
public class P2MetadataGenerator extends NetworkTask {
    private File fMetadataOut;
    private File fArtifactOut;

    /**
     * Defaults to true. When false, an error from the operation is logged and the build goes on,
     * but validation errors still throw.
     */
    private boolean fFail = true;
    private ArrayList fP2ArtifactRepos;

    private boolean fAllowMissingBundles = false;
    private ArrayList fP2MetaRepos;

    public P2MetadataGenerator() {
        fP2MetaRepos = new ArrayList();
        fP2ArtifactRepos = new ArrayList();
    }

    public void setFailOnError(boolean fail) {
        fFail = fail;
    }

    public void addP2MetadataRepository(URLOrDirType loc) {
        fP2MetaRepos.add(loc);
    }

    public void addP2ArtifactRepository(URLOrDirType loc) {
        fP2ArtifactRepos.add(loc);
    }

    public void setDestMetadataDir(File f) {
        fMetadataOut = f;
    }

    public void setDestArtifactDir(File f) {
        fArtifactOut = f;
    }

    /**
     * Artifact entries are checked before metadata entries, and the first error status throws at
     * once, so later entries go unchecked. Each validate call also fills in that entry's URI and
     * may create a local directory, which execute relies on afterwards.
     */
    private void validateInput() throws BuildException {
        Iterator iter = fP2ArtifactRepos.iterator();
        while (iter.hasNext()) {
            URLOrDirType type = (URLOrDirType) iter.next();
            IStatus artifactStatus = type.validate();
            if (artifactStatus.matches(IStatus.ERROR)) {
                throw new BuildException(artifactStatus.getMessage());
            }
        }

        iter = fP2MetaRepos.iterator();
        while (iter.hasNext()) {
            URLOrDirType type = (URLOrDirType) iter.next();
            IStatus metaStatus = type.validate();
            if (metaStatus.matches(IStatus.ERROR)) {
                throw new BuildException(metaStatus.getMessage());
            }
        }
    }

    public void setAllowMissingBundles(boolean val) {
        fAllowMissingBundles = val;
    }

    public void execute() throws BuildException {
        ANTOpLogger logger = new ANTOpLogger(this);
        // Has to run before the loops below, since getURI returns null until validate has resolved
        // the entry.
        validateInput();

        // convert our data
        URI[] arts = new URI[fP2ArtifactRepos.size()];
        URI[] meta = new URI[fP2MetaRepos.size()];
        Iterator iter = fP2ArtifactRepos.iterator();

        int i = 0;
        while (iter.hasNext()) {
            URLOrDirType type = (URLOrDirType) iter.next();
            arts[i] = type.getURI();
            ++i;
        }

        i = 0;
        iter = fP2MetaRepos.iterator();
        while (iter.hasNext()) {
            URLOrDirType type = (URLOrDirType) iter.next();
            meta[i] = type.getURI();
            ++i;
        }

        dumpNetPrefs();

        MetadataForP2Op op = new MetadataForP2Op(fMetadataOut, fArtifactOut, arts, meta, fAllowMissingBundles, logger);
        IStatus status = op.execute(new NullProgressMonitor());
        // Error is tested first. A warning-only status takes the else branch, which logs but never
        // throws.
        if (status.matches(IStatus.ERROR)) {
            log("Task failed.", Project.MSG_ERR); //$NON-NLS-1$
            logger.logStatus(status);
            if (fFail) {
                throw new BuildException(status.getMessage());
            }
        } else if (status.matches(IStatus.WARNING)) {
            log("Task completed with warnings.", Project.MSG_WARN); //$NON-NLS-1$
            logger.logStatus(status);
        }
    }
}
