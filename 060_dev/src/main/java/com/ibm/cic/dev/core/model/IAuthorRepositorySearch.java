/*
 * Looks up authoring content by id: shareable entities, assemblies, offerings, fixes, SU fragments
 * and SUs, plus p2 install units. Most finders take a version range together with a glued version
 * and a progress monitor, and can throw CoreException; assemblies are looked up by an exact
 * version instead. Content can be added to the search, and all SU fragments, shareable entities
 * and p2 sources can be listed.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public interface IAuthorRepositorySearch {

	/**
	 * Byte codes for the five searchable content kinds, numbered 1 to 5.
	 */
	byte ASM = 1;
	byte SU = 2;
	byte OFF = 3;
	byte FIX = 4;
	byte SUFRAG = 5;

	IAuthorShareableEntity findShareableEntity(String id, VersionRange versioRange, Version gluedVersion, IProgressMonitor monitor) throws CoreException;

	IAuthorAssembly findAssembly(String id, Version version, IProgressMonitor monitor) throws CoreException;

	IAuthorOffering findOffering(String id, VersionRange versionRange, Version gluedVersion, IProgressMonitor monitor) throws CoreException;

	IAuthorFix findFix(String id, VersionRange versionRange, Version gluedVersion, IProgressMonitor monitor) throws CoreException;

	IAuthorSUFragment findSuFragment(String id, VersionRange versionRange, Version gluedVersion, IProgressMonitor monitor) throws CoreException;

	IAuthorSU findShareableUnit(String id, VersionRange versionRange, Version gluedVersion, IProgressMonitor monitor) throws CoreException;

	/**
	 * findP2Unit is overloaded to find a p2 unit from a reference, from a requirement, or from a
	 * raw id and range string.
	 */
	IP2InstallUnit findP2Unit(IAuthorP2Reference ref);

	IP2InstallUnit findP2Unit(IP2Require req);

	boolean assemblyExists(String id, Version version);

	void addContent(IAuthorContent content);

	IP2MetadataSource[] getAllP2Sources();

	IP2InstallUnit findP2Unit(String id, String range);

	IAuthorSUFragment[] getAllSUFragments() throws CoreException;

	IAuthorShareableEntity[] getAllSEs() throws CoreException;
}
