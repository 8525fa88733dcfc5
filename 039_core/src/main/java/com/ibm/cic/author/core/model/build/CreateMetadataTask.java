/*
 * Ant task named cic.createMetadata with dest and eclipsesite attributes and nested repository
 * elements.
 */
package com.ibm.cic.author.core.model.build;

public class CreateMetadataTask extends ANTTask {
	public static final String TASK_NAME = "cic.createMetadata";

	private static final String REPO_TYPE_NAME = "repository";

	private static final String ATTR_ECLIPSESITE = "eclipsesite";
	private static final String ATTR_DEST = "dest";

	public CreateMetadataTask() {
		super(TASK_NAME);
	}

	public void setDest(String dir) {
		addParamater(ATTR_DEST, dir);
	}

	public void setEclipseSite(String site) {
		addParamater(ATTR_ECLIPSESITE, site);
	}

	public void addRepository(RepositoryType repoType) {
		// Forces the element name to repository even if the type was renamed before being added.
		repoType.setTypeName(REPO_TYPE_NAME);
		addType(repoType);
	}

}
