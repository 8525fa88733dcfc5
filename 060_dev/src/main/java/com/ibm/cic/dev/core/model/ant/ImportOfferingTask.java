/*
 * Builds the cic.importOffering task element with a destination metadata directory attribute and
 * nested repository, offering and shareable entity elements. Each add method sets the element name
 * of the child it receives before nesting it.
 */
package com.ibm.cic.dev.core.model.ant;

/**
 * Represents a importOffering cic element
 */
public class ImportOfferingTask extends ANTTask {

	private static final String DIRREPOSITORY = "dirrepository"; //$NON-NLS-1$
	private static final String URLREPOSITORY = "urlrepository"; //$NON-NLS-1$
	public static final String TASK_NAME = "cic.importOffering"; //$NON-NLS-1$

	private static final String ATTR_DESTMETADATA = "destmetadatadir"; //$NON-NLS-1$
	private static final String SHAREABLEENTITY_TYPE = "shareableentity"; //$NON-NLS-1$
	private static final String OFFERING_TYPE = "offering"; //$NON-NLS-1$

	public ImportOfferingTask() {
		super(TASK_NAME);
	}

	public void setDestMetadataDir(String dir) {
		addParamater(ATTR_DESTMETADATA, dir);
	}

	/**
	 * The equality check runs before the rename, so if an equal repository is already present
	 * nothing changes, not even the element name of the one passed in.
	 */
	public void addURLRepositry(URLRepositoryType repository) {
		if (!containsChild(repository)) {
			repository.setTypeName(URLREPOSITORY);
			addType(repository);
		}
	}

	public void addDirRepository(DirRepositoryType repository) {
		if (!containsChild(repository)) {
			repository.setTypeName(DIRREPOSITORY);
			addType(repository);
		}
	}

	/**
	 * Offerings and shareable entities are appended on every call, without a duplicate check.
	 */
	public void addOffering(OfferingType offering) {
		offering.setTypeName(OFFERING_TYPE);
		addType(offering);
	}

	public void addShareableEntity(ShareableEntityType entity) {
		entity.setTypeName(SHAREABLEENTITY_TYPE);
		addType(entity);
	}

	public String getDestinationDir() {
		return getParameter(ATTR_DESTMETADATA);
	}

}
