package com.ibm.cic.ant.ies.collector;

import org.apache.tools.ant.types.DataType;

/**
 * An excludedBuild element: the build file name of a component the collector leaves out.
 */
public class ExcludedComponent extends DataType {

	private String fBuildFileName;

	public void setBuildFileName(String name) {
		fBuildFileName = name;
	}

	public String getBuildFileName() {
		return fBuildFileName;
	}
}
