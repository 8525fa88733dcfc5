/*
 * Ant data type that takes either a file or a URI and can report the input as a URI or open it as
 * a stream. getURI prefers the explicit URI, but open prefers the file. Only file: URIs can be
 * opened.
 */
package com.ibm.cic.ant.types;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.DataType;

public class URIOrFileType extends DataType {

	private File fFile;
	private URI fURI;

	public void setFile(File f) {
		fFile = f;
	}

	public void setURI(URI uri) {
		fURI = uri;
	}

	public void validate() throws BuildException {
		if (getURI() == null) {
			throw new BuildException(
					"Unable to determine URI for input to " + getDataTypeName()); //$NON-NLS-1$
		}
	}

	/**
	 * Returns null only when neither a URI nor a file was set, which is what validate checks for.
	 */
	public URI getURI() {
		if (fURI != null) {
			return fURI;
		}
		if (fFile != null) {
			return fFile.toURI();
		}
		return null;
	}

	public File getRawFile() {
		return fFile;
	}

	/**
	 * @return an input stream for the URI
	 * @throws IOException
	 */
	public InputStream open() throws IOException {
		//Try to open the file 
		if (fFile != null) {
			// A set file is opened even if a URI was also given.
			return new FileInputStream(fFile);
		}
		URI uri = getURI();
		String uriStr = uri.toString();
		if (uriStr.startsWith("file:")) { //$NON-NLS-1$
			// Caches the converted file, so later open calls and getRawFile return it.
			fFile = new File(uri);
			return new FileInputStream(fFile);
		}
		//Else, we only support file: URIs
		throw new IOException(
				"The URI " //$NON-NLS-1$
						+ getURI().toString()
						+ " cannot be opened. Only file: based URIs are supported."); //$NON-NLS-1$
	}

}
