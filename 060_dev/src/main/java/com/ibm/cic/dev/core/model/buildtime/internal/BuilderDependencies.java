/*
 * Holds SE dependencies in insertion order as builder data; BuilderDependencyProvider fills it
 * when reading and writes each entry back as an se-dependency element under the shared provider
 * id.
 */
package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

import java.util.ArrayList;

/**
 * Builder data to hold information about dependencies between SE's
 * and selectors
 * 
 */
public class BuilderDependencies implements IPDBuilderData {

    private ArrayList fDeps;
	public BuilderDependencies(){
		fDeps = new ArrayList(2);
	}
	
	public void addDependency(BuildSEDependency dep){
		fDeps.add(dep);
	}
	
	
	public BuildSEDependency[] getDependencies() {
		return (BuildSEDependency[])fDeps.toArray(new BuildSEDependency[fDeps.size()]);
	}

	
	public String getProviderId() {
		return BuilderDependencyProvider.ID;
	}

}
