/*
 * Ant data type that pairs a build file name with a replacement file. validate requires the name
 * to be set and the replacement file to exist, and names this element in its error message.
 */
package com.ibm.cic.ant.ies.collector;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

public class AlternateBuildFile extends DataType {
	private String fExistingName;
	private File fReplacement;
	
	public void setBuildFileName(String name){
		fExistingName = name;
	}
	public String getBuildFileName(){
		return fExistingName;
	}
	public void setFile(File f){
		fReplacement = f;
	}
	public File getFile(){
		return fReplacement;
	}
	public void validate() throws BuildException{
		if(fExistingName == null)
			throw new BuildException("The buildfilename parameter was not set for " + getDataTypeName());
		if(fReplacement == null || !fReplacement.exists())
			throw new BuildException("The file parameter is not set or does not exist for " + getDataTypeName());
	}
}
