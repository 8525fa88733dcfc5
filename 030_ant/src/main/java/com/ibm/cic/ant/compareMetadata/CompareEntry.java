package com.ibm.cic.ant.compareMetadata;

import org.apache.tools.ant.types.DataType;

/**
 * An offering or shareableEntity element of compareMetadata: the id to compare, with the versions in the
 * source and the target repository, or a tolerance.
 */
public class CompareEntry extends DataType {

	private String fId;
	private String fSourceVersion;
	private String fTargetVersion;
	private String fTolerance;

	public void setId(String id) {
		fId = id;
	}

	public void setSourceVersion(String version) {
		fSourceVersion = version;
	}

	public void setTargetVersion(String version) {
		fTargetVersion = version;
	}

	public void setTolerance(String tolerance) {
		fTolerance = tolerance;
	}

	public String getId() {
		return fId;
	}

	public String getSourceVersion() {
		return fSourceVersion;
	}

	public String getTargetVersion() {
		return fTargetVersion;
	}

	public String getTolerance() {
		return fTolerance;
	}
}
