package com.ibm.cic.dev.core.model;

import org.osgi.framework.Version;

/**
 * A fix of an authoring project: the assembly it applies to and the assemblies, units and
 * installable units it carries.
 */
public interface IAuthorFix extends IAuthorContent {

	public String getAssemblyId();

	public Version getAssemblyVer();

	public void setAssemblyVersion(Version version);

	public IAuthorAssembly[] getAssemblies();

	public IAuthorSU[] getSUs();

	public IAuthorInstallableUnit[] getIUs();
}
