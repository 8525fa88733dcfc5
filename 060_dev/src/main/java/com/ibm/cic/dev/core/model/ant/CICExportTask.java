/*
 * Builds the cic.export Ant task. Repositories, offerings and shareable entities are added as
 * nested types, while the qualifier and the destination folders become task parameters under fixed
 * attribute names.
 */
package com.ibm.cic.dev.core.model.ant;

public class CICExportTask extends ANTTask {

	private static final String SHAREABLEENTITY_TYPE = "shareableentity";
	private static final String OFFERING_TYPE = "offering";
	private static final String TASK_NAME = "cic.export";
	private static final String ATTR_DEST_METADIR = "destmetadatadir";
	private static final String ATTR_DEST_ARTIFACTDIR = "destartifactdir";

	private static final String ATTR_QUALIFIER = "qualifier";

	public CICExportTask() {
		super(TASK_NAME);
	}

	public void addURLRepositry(URLRepositoryType repository) {
		addType(repository);
	}

	public void addDirRepository(DirRepositoryType repository) {
		addType(repository);
	}

	/**
	 * The offering passed in gets the type name offering in place of the cic.offeringId its
	 * constructor passes, so the caller's object is changed too.
	 */
	public void addOffering(OfferingType offering) {
		offering.setTypeName(OFFERING_TYPE);
		addType(offering);
	}

	public void setQualifier(String value) {
		addParamater(ATTR_QUALIFIER, value);
	}

	public void setDestinationMetadataDir(String value) {
		addParamater(ATTR_DEST_METADIR, value);
	}

	public void setDestinationArtifactDir(String value) {
		addParamater(ATTR_DEST_ARTIFACTDIR, value);
	}

	public void addShareableEntity(ShareableEntityType entity) {
		entity.setTypeName(SHAREABLEENTITY_TYPE);
		addType(entity);
	}
}
