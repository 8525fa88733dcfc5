package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An artifact element of the build task: an artifact file or folder (path), or an artifact generated from
 * its includes (id and version).
 */
public class Artifact extends AbstractDataType {

	private File fPath;
	private String fId;
	private String fVersion;
	private boolean fRecursive = true;
	private List<Include> fIncludes = new ArrayList<Include>();
	private List<Exclude> fExcludes = new ArrayList<Exclude>();

	public void setPath(File path) {
		fPath = path;
	}

	public void setId(String id) {
		fId = id;
	}

	public void setVersion(String version) {
		fVersion = version;
	}

	public void setRecursive(boolean value) {
		fRecursive = value;
	}

	public void addInclude(Include include) {
		fIncludes.add(include);
	}

	public void addExclude(Exclude exclude) {
		fExcludes.add(exclude);
	}

	public File getPath() {
		return fPath;
	}

	public String getId() {
		return fId;
	}

	public String getVersion() {
		return fVersion;
	}

	public boolean isRecursive() {
		return fRecursive;
	}

	/**
	 * Generated from its includes: no path is given.
	 */
	public boolean isGenerated() {
		return fPath == null;
	}

	public Include[] getIncludes() {
		return fIncludes.toArray(new Include[fIncludes.size()]);
	}

	public Exclude[] getExcludes() {
		return fExcludes.toArray(new Exclude[fExcludes.size()]);
	}
}
