package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.common.xml.core.FileUtility;

import java.io.File;

class FileCollector131 extends BaseFileCollector {
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.BaseFileCollector#isArtifact(java.io.File)
	 */
	protected boolean isArtifact(File f) {
		String name = f.getName();
		
		//only accept names that follow the artifact nomenclature
		if(CoreNomenclature.isArtifact(name)) {			
			String ext = FileUtility.getExt(f);
			
			if(!".jar".equals(ext)) {
				return true;	
			}
			
			//jar is an artifact, but it must not be a metadata one as well
			if(!isOfferingJar(f)) {
				return true;	
			}
			
		}
		
		return false;
	}
}
