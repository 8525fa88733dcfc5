/*
 * Declares an offering content file: its IOffering, name, installable units, extension flag, and
 * the assembly it refers to by id and by version, both parsed and as written.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.IOffering;

import org.osgi.framework.Version;

public interface IAuthorOffering extends IAuthorContent {

	IOffering getOffering();

	String getName();

	String getAssemblyId();

	Version getAssemblyVersion();

	/** The assembly version as written in the metadata, unparsed. */
	String getAssemblySourceVersion();

	IAuthorInstallableUnit[] getIUs();

	boolean isExtensionOffering();

	void setAssemblyVersion(Version gluedVersion);
}
