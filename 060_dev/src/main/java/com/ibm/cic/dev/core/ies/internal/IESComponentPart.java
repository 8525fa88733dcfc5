/*
 * Holds one component part's identity and resolution state: the id and version given at
 * construction, the repository string it was declared with, the metadata and artifact sources
 * opened for it, and the root install unit and artifact keys found for it.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2MetadataSource;

public class IESComponentPart {
	private String fId;
	protected String fVersion;
	private String fRepo;
	private IP2MetadataSource fMetadata;
	private IP2ArtifactSource fArtifacts;
	private IP2InstallUnit fUnit;
	private IP2ArtifactKey[] fKeys;

	public IESComponentPart(String id, String ver) {
		fId = id;
		fVersion = ver;
	}
	
	public String getId() {
		return fId;
	}
	public String getVersion() {
		return fVersion;
	}
	
	public void setDefinedRepository(String repo) {
		fRepo = repo;
	}
	
	public String getDefinedRepository() {
		return fRepo;
	}
	
	public void setMetadataRepo(IP2MetadataSource meta) {
		fMetadata = meta;
	}
	
	public IP2MetadataSource getMetadataRepo() {
		return fMetadata;
	}
	
	public void setArtifactRepo(IP2ArtifactSource arts) {
		fArtifacts = arts;
	}
	
	public IP2ArtifactSource getArtifactRepo() {
		return fArtifacts;
	}
	
	/**
	 * A non-null unit replaces the stored version with the unit's own version string, so after a
	 * wildcard lookup getVersion reports the version actually found; a null unit clears the unit
	 * but keeps the last version.
	 */
	public void setRootUnit(IP2InstallUnit unit) {
		fUnit = unit;
		if(unit != null) {
			fVersion = unit.getVersionStr();
		}
	}
	
	public IP2InstallUnit getRootUnit() {
		return fUnit;
	}
	
	public void setArtifacts(IP2ArtifactKey[] keys) {
		fKeys  = keys;
	}
	
	public IP2ArtifactKey[] getArtifacts() {
		return fKeys;
	}
}
