/*
 * Wraps a local file as an artifact named after the file, with its type taken from
 * ArtifactFileReader; equality and hashing follow the wrapped file.
 */
package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.tools.DevCoreTools;

import java.io.File;

public class FileArtifact extends BaseArtifact {
	private File fFile;

	public FileArtifact(File f) {
		super(f.getName());

		fFile = f;

		// Type and key are worked out once here, so later changes to the file do not update them.
		readArtifact();
	}

	private void readArtifact() {
		ArtifactFileReader reader = new ArtifactFileReader();
		
		fType = reader.getFileType(fFile);	
		// The key combines the detected type with the inherited fId and fVer values.
		fKey = DevCoreTools.getKey(fType, fId, fVer);		
	}

	public File getFile() {
		return fFile;
	}

	public boolean equals(Object other) {
		if(other instanceof FileArtifact) {
			FileArtifact fo = (FileArtifact)other;

			// When the other artifact has a file, the two files alone decide equality; the key
			// comparison below is reached only when that file is null.
			if(fo.fFile != null) {
				return fo.fFile.equals(fFile);
			}
		}

		//otherwise compare by key
		if(other instanceof FileArtifact && fKey != null) {
			return fKey.equals(((ISimpleArtifact)other).getKey());
		}

		return super.equals(other);
	}
	
	
	public int hashCode() {
		return Util.hashCode(fFile);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.ISimpleArtifact#getLocationStr()
	 */
	public String getLocationStr() {
		return fFile.getAbsolutePath();
	}
}
