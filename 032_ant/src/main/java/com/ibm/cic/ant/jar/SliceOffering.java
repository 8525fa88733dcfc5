/*
 * Reuses the Export task flow under the name "Slice". Content collection passes true to the
 * parent, and the operation is a SliceOperation that writes to the export's metadata and artifact
 * directories under the slice id. Its predefined os, ws and arch come from the first nested slice
 * selector.
 */
package com.ibm.cic.ant.jar;

import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.author.core.internal.operations.SliceOperation;
import com.ibm.cic.common.core.model.IContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;

public class SliceOffering extends Export {
	private String sliceId;
	private List<SliceSelector>sliceSelectors = new ArrayList<SliceSelector>();

	public SliceOffering() {
	}

	public void setSliceId(String id) {
		sliceId = id;
	}

	public void addSliceSelector(SliceSelector s) {
		sliceSelectors.add(s);
	}

	protected void doExecute() throws BuildException {
		doExecute("Slice"); //$NON-NLS-1$
	}

	protected void collectOfferingContent(Vector vector, IFoundContent foundContentCB) {
		super.collectOfferingContent(vector, foundContentCB, true);
	}

	protected DeployablesExportOperation createOperation(IContent[] content) {
		SliceOperation op = new SliceOperation(content, this.destMetadataDir, this.destArtifactDir, getRepositoryGroup(), sliceId);
		// Only the first selector is used, and at least one must be nested, otherwise get(0)
		// throws IndexOutOfBoundsException.
		SliceSelector s = sliceSelectors.get(0);
		op.setPredefinedSelectors(s.getOS(), s.getWS(), s.getArch());
		return op;
	}

}
