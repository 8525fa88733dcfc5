package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.xml.core.FileUtility;

import java.io.File;

/**
 * Simple utility for collecting different artifact and metadata files for use in processing.
 * 
 */
class FileCollector extends BaseFileCollector {	
	/**
	 * Every .jar or .zip is an artifact, except jars that isOfferingJar claims as metadata.
	 */
	protected boolean isArtifact(File f) {
		String ext = FileUtility.getExt(f);
		
		if(".jar".equals(ext)) {
			//jar is an artifact, but it must not be a metadata one as well
			if(!isOfferingJar(f)) {
				return true;	
			}
		} else if(".zip".equals(ext)) {
			//zips are artifacts regardless 
			return true;
		}
				
		return false;
	}
}
