/*
 * Gathers a metadata element's path, recursion flag, and its exclude and variable children in the
 * order Ant adds them; the child getters return fresh arrays.
 */
package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A metadata element of the build task: a metadata file (with its variables) or a folder of them.
 */
public class Metadata extends AbstractDataType {

	private File fPath;
	/**
	 * Defaults to true when the attribute is absent.
	 */
	private boolean fRecursive = true;
	private List<Exclude> fExcludes = new ArrayList<Exclude>();
	private List<CicVariable> fVariables = new ArrayList<CicVariable>();

	public void setPath(File path) {
		fPath = path;
	}

	public void setRecursive(boolean value) {
		fRecursive = value;
	}

	public void addExclude(Exclude exclude) {
		fExcludes.add(exclude);
	}

	public void addVariable(CicVariable variable) {
		fVariables.add(variable);
	}

	public File getPath() {
		return fPath;
	}

	/**
	 * False both when no path is set and when the path is a file or does not exist, so a false
	 * result cannot tell those cases apart.
	 */
	public boolean isDirectory() {
		return fPath != null && fPath.isDirectory();
	}

	public boolean isRecursive() {
		return fRecursive;
	}

	public Exclude[] getExcludes() {
		return fExcludes.toArray(new Exclude[fExcludes.size()]);
	}

	public boolean hasVariables() {
		return !fVariables.isEmpty();
	}

	public CicVariable[] getVariables() {
		return fVariables.toArray(new CicVariable[fVariables.size()]);
	}
}
