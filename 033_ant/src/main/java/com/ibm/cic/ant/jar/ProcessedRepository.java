package com.ibm.cic.ant.jar;

import org.apache.tools.ant.types.DataType;

/**
 * A repository whose digest CreateRepositoryDigest writes: in place, or as repository.xml under
 * another output location.
 */
public class ProcessedRepository extends DataType {

	private String path;
	private String outputLocation;
	private boolean ignoreExistingDigests;
	private boolean splitCompositeRepository;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path.trim();
	}

	/** @return where the digest is written: the output location, else the repository itself */
	public String getOutputLocation() {
		return outputLocation != null ? outputLocation : path;
	}

	public void setOutputLocation(String outputLocation) {
		this.outputLocation = outputLocation.trim();
	}

	/** @return whether the digest is written into the repository itself */
	public boolean isSameOutputLocation() {
		return outputLocation == null || outputLocation.equals(path);
	}

	public boolean isIgnoreExistingDigests() {
		return ignoreExistingDigests;
	}

	public void setIgnoreExistingDigests(boolean ignoreExistingDigests) {
		this.ignoreExistingDigests = ignoreExistingDigests;
	}

	/** @return whether each repository of a composite repository gets a digest of its own */
	public boolean isRequestedSplitCompositeRepository() {
		return splitCompositeRepository;
	}

	public void setSplitCompositeRepository(boolean splitCompositeRepository) {
		this.splitCompositeRepository = splitCompositeRepository;
	}

	public String toString() {
		return path + " -> " + getOutputLocation(); //$NON-NLS-1$
	}
}
