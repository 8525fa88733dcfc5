package com.ibm.cic.p2.model;

/**
 * The units of a computed closure, and the artifacts they name.
 */
public interface IP2ClosureSet {

	public IP2InstallUnit[] getUnits();

	public IP2ArtifactKey[] getArtifacts();
}
