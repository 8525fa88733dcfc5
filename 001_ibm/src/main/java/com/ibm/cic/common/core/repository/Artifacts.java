/*
 * Turns an installable unit's artifacts into the string form of their update-site compatible
 * paths. The list is built once in the constructor, and size and iterator then read it.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.impl.ArtifactToPathUtil;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Collects the update-site compatible paths of the artifacts of an IU.
 * Artifacts without such a path are logged and skipped.
 */
public class Artifacts {
    private Collection artifactsPath;
    public Artifacts(IInstallableUnit iu) {
        Collection artifacts = iu.getAdapterData().getArtifacts();
        // The artifact count is only an upper bound: skipped artifacts leave the list shorter, so
        // size() can be smaller than the unit's artifact count.
        artifactsPath = new ArrayList(artifacts.size());
        Iterator iter = artifacts.iterator();
        while (iter.hasNext()) {
            IArtifact artifact = ( IArtifact ) iter.next();
            IPath path = ArtifactToPathUtil.getUpdateSiteCompatiblePath(artifact);
            // A null path is logged with the artifact's toString and dropped, so the list never
            // holds nulls.
            if (path == null) {
                ComIbmCicCommonCorePlugin.log("ArtifactKeyPathUtil.getUpdateSiteCompatiblePath(" + artifact.toString() + ") returns null, ignoring this artifacts");
            } else {
                artifactsPath.add(path.toString());
            }
        }
    }
    public int size() { return artifactsPath.size(); }
    public Iterator iterator() { return artifactsPath.iterator(); }
}
