package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;

import java.io.File;

/**
 * A suppliersfile element of the build task: a suppliers file and its optional override file.
 */
public class SuppliersFile extends AbstractDataType {

	private File fFile;
	private File fOverrideFile;

	public void setFile(File file) {
		fFile = file;
	}

	public void setOverrideFile(File file) {
		fOverrideFile = file;
	}

	public File getFile() {
		return fFile;
	}

	public File getOverrideFile() {
		return fOverrideFile;
	}
}
