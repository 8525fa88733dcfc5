/*
 * An export variant that runs under the "Slice" name, collects offering content with the extra
 * flag set to true, and builds a SliceOperation limited to one platform.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.SliceOperation;
import com.ibm.cic.common.core.model.IContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class SliceOffering extends Export {

    private List<PlatformSliceSelector> sliceSelectors = new ArrayList();

    /** @deprecated unused */
    @Deprecated
    public void setSliceId(String id) {

    }

    public void addSliceSelector(PlatformSliceSelector s) {
        sliceSelectors.add(s);
    }

    @Override
    protected void doExecute() throws BuildException {
        doExecute("Slice"); //$NON-NLS-1$
    }

    @Override
    protected void collectOfferingContent(Vector vector, BaseTask.IFoundContent foundContentCB) {
        collectOfferingContent(vector, foundContentCB, true);
    }

    @Override
    protected SliceOperation createOperation(IContent[] content) {
        SliceOperation op = new SliceOperation(content, destMetadataDir, destArtifactDir, getRepositoryGroup());
        // Only the first selector is used and any later ones are ignored; with no sliceSelector
        // nested, get(0) throws IndexOutOfBoundsException.
        PlatformSliceSelector s = sliceSelectors.get(0);
        op.setPredefinedSelectors(s.getOS(), s.getWS(), s.getArch());
        return op;
    }
}
