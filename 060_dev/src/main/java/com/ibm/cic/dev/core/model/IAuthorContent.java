package com.ibm.cic.dev.core.model;

import com.ibm.cic.author.core.tools.IVersioned;
import com.ibm.cic.common.core.model.IContent;

import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Version;

/**
 * The base file format used by offering, su, assembly
 * 
 */
public interface IAuthorContent extends IAuthorItem, IVersioned {

	/**
	 * Identifier shared by offering, shareable unit and assembly files.
	 */
	String getId();

	Version getVersion();

	/** The version as written in the metadata, unparsed. */
	String getSourceVersion();

	String[] getProperties();

	String getPropertyValue(String key);

	/**
	 * Replaces the content version; getVersion returns the new value afterwards.
	 */
	void setVersion(Version gluedVersion);

	void setProperty(String string, String string2);

	ISourceFile getSourceFile();

	/**
	 * Builds the common model object from this authored content; failures surface as
	 * CoreException.
	 */
	IContent toContent() throws CoreException;
}
