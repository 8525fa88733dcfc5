/*
 * Models the cic.build task as a tree: output, artifact, metadata, repository, repository project
 * and suppliers-file children are attached under fixed element names, while string settings become
 * task parameters. Each add or set method renames the child to the element it fills before handing
 * it to addType, so the name a child was built with does not decide where it appears. Repository,
 * repository-project and suppliers-file children are checked against containsChild before being
 * added.
 */
package com.ibm.cic.dev.core.model.ant.build;

import com.ibm.cic.author.core.tools.Utils;
import com.ibm.cic.dev.core.model.ant.ANTTask;

public class CICBuildTask extends ANTTask {
	
	private final static String TYPE_ARTIFACT = "artifact"; //$NON-NLS-1$
	private final static String TYPE_METADATA = "metadata"; //$NON-NLS-1$
	private final static String TYPE_OUTPUT = "output"; //$NON-NLS-1$
	
	private final static String TASK_NAME = "cic.build";  //$NON-NLS-1$

	private final static String TYPE_REPO = "repository"; //$NON-NLS-1$
	private final static String TYPE_REPO_PROJECT = "repositoryProject"; //$NON-NLS-1$
	private final static String TYPE_SUPPLIERSFILE = "suppliersfile"; //$NON-NLS-1$

	private final static String ATTR_QUAL = "qualifier"; //$NON-NLS-1$
	private final static String ATTR_TEMPDIR = "tempDir"; //$NON-NLS-1$
	private final static String ATTR_IMTARGET = "imtarget"; //$NON-NLS-1$
	private final static String ATTR_DIS_130_CHECK = "disable130prereqcheck"; //$NON-NLS-1$
	private final static String ATTR_PSEUDOTRANSLATION = "pseudotranslation"; //$NON-NLS-1$
	private final static String ATTR_REPORT_FILE = "reportfile"; //$NON-NLS-1$
	
	public CICBuildTask() {
		super(TASK_NAME);
	}
	
	public void setOutput(OutputType output) {
		output.setTypeName(TYPE_OUTPUT);
		addType(output);
	}
	
	public void addArtifact(ArtifactType artifact) {
		artifact.setTypeName(TYPE_ARTIFACT);
		addType(artifact);
	}
	
	public void addMetadata(MetadataType metadata) {
		metadata.setTypeName(TYPE_METADATA);
		addType(metadata);
	}
	
	public void addRepository(RepositoryType repo) {
		// The name is set and the child attached only when containsChild finds no match, so a
		// repository that containsChild matches is dropped, not merged.
		if (!containsChild(repo)) {
			repo.setTypeName(TYPE_REPO);
			addType(repo);
		}
	}
	
	public void addSuppliersfile(SuppliersfileType suppliers) {
		if (!containsChild(suppliers)) {
			suppliers.setTypeName(TYPE_SUPPLIERSFILE);
			addType(suppliers);
		}
	}
	
	/**
	 * Empty targets are ignored, so calling this with an empty value leaves any earlier parameter
	 * in place rather than clearing it.
	 */
	public void setIMTarget(String target) {
		if (Utils.isEmpty(target)) {
			return;
		}
		addParamater(ATTR_IMTARGET, target);
	}
	
	public void setQualifier(String qualifier) {
		if (Utils.isEmpty(qualifier)) {
			return;
		}
		addParamater(ATTR_QUAL, qualifier);
	}
	
	public void setDisable130PreReqCheck(String value) {
		if (Utils.isEmpty(value)) {
			return;
		}
		addParamater(ATTR_DIS_130_CHECK, value);
	}
	
	public void setPseudotranslation(String value) {
		if (Utils.isEmpty(value)) {
			return;
		}
		addParamater(ATTR_PSEUDOTRANSLATION, value);
	}
	
	public void setReportFile(String path) {
		if (Utils.isEmpty(path)) {
			return;
		}
		addParamater(ATTR_REPORT_FILE, path);
	}
	
	/**
	 * Unlike the other string setters, the directory goes to addParamater with no emptiness check.
	 */
	public void setTempDir(String dir) {
		addParamater(ATTR_TEMPDIR, dir);
	}
	
	public void addRepositoryProject(RepositoryProjectType repoProject) {
		if (!containsChild(repoProject)) {
			repoProject.setTypeName(TYPE_REPO_PROJECT);
			addType(repoProject);
		}
	}
}
