package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The output element of the build task: where the metadata and the artifacts go, and the offerings, fixes,
 * shareable entities and fragments to build (all content when none is named).
 */
public class Output extends AbstractDataType {

	private File fMetadataDir;
	private File fArtifactDir;
	private boolean fCopyArtifacts = true;
	private List<Deployable> fOfferings = new ArrayList<Deployable>();
	private List<Deployable> fFixes = new ArrayList<Deployable>();
	private List<Deployable> fShareableEntities = new ArrayList<Deployable>();
	private List<Deployable> fFragments = new ArrayList<Deployable>();

	public void setMetadataDestination(File dir) {
		fMetadataDir = dir;
	}

	public void setArtifactDestination(File dir) {
		fArtifactDir = dir;
	}

	public void setCopyArtifacts(boolean value) {
		fCopyArtifacts = value;
	}

	public void addOffering(Deployable d) {
		fOfferings.add(d);
	}

	public void addFix(Deployable d) {
		fFixes.add(d);
	}

	public void addShareableEntity(Deployable d) {
		fShareableEntities.add(d);
	}

	public void addFragment(Deployable d) {
		fFragments.add(d);
	}

	public File getMetadataDir() {
		return fMetadataDir;
	}

	public File getArtifactDir() {
		return fArtifactDir;
	}

	public boolean getCopyArtifacts() {
		return fCopyArtifacts;
	}

	public Deployable[] getOfferings() {
		return fOfferings.toArray(new Deployable[fOfferings.size()]);
	}

	public Deployable[] getFixes() {
		return fFixes.toArray(new Deployable[fFixes.size()]);
	}

	public Deployable[] getShareableEntities() {
		return fShareableEntities.toArray(new Deployable[fShareableEntities.size()]);
	}

	public Deployable[] getFragments() {
		return fFragments.toArray(new Deployable[fFragments.size()]);
	}

	/**
	 * True when any content to build is named.
	 */
	public boolean hasExports() {
		return !fOfferings.isEmpty() || !fFixes.isEmpty() || !fShareableEntities.isEmpty() || !fFragments.isEmpty();
	}
}
