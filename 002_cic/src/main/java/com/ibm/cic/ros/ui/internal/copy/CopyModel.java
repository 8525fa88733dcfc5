/*
 * Holds the state the copy wizard pages share: the chosen target directory (null while no valid
 * destination is chosen), required and available bytes, and the artifacts to copy. The setters
 * store values without any checks.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;

import java.io.File;

public class CopyModel extends ContentSelectionBasedModel {

	private File fTarget;
	private long fRequired;
	private long fTargetSpace;
	private IArtifact[] fArtifacts;

	public void setTarget(File dir){
		fTarget = dir;
	}
	
	public File getTarget(){
		return fTarget;
	}
	
	public void setRequiredSpace(long bytes){
		fRequired = bytes;
	}
	
	public long getRequiredSpace(){
		return fRequired;
	}
	
	public void setTargetAvailableSpace(long bytes){
		fTargetSpace = bytes;
	}
	
	public long getTargetAvailableSpace(){
		return fTargetSpace;
	}


	public void setArtifacts(IArtifact[] arts) {
		fArtifacts = arts;
	}
	
	public IArtifact[] getArtifacts(){
		return fArtifacts;
	}
}
