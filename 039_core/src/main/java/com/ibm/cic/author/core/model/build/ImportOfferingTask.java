/*
 * Ant task named cic.importOffering that takes a destination metadata directory and nested
 * repositories, offerings and shareable entities. Each add method renames the element it receives
 * to the name this task expects, then appends it.
 */
package com.ibm.cic.author.core.model.build;

public class ImportOfferingTask extends ANTTask {

	private static final String DIRREPOSITORY = "dirrepository";

	private static final String URLREPOSITORY = "urlrepository";

	public static final String TASK_NAME = "cic.importOffering";
	private static final String ATTR_DESTMETADATA = "destmetadatadir";
	private static final String SHAREABLEENTITY_TYPE = "shareableentity";

	private static final String OFFERING_TYPE = "offering";

	private static final String ATTR_DEST_METADIR = "destmetadatadir";

	public ImportOfferingTask() {
		super(TASK_NAME);
	}

	public void setDestMetadataDir(String dir) {
		addParamater(ATTR_DEST_METADIR, dir);
	}

	/**
	 * Renames a URL repository from URLRepository to lowercase urlrepository; the change is made
	 * on the shared object, so reusing it with another task carries this name.
	 */
	public void addURLRepositry(URLRepositoryType repository) {
		repository.setTypeName(URLREPOSITORY);
		addType(repository);
	}

	public void addDirRepository(DirRepositoryType repository) {
		repository.setTypeName(DIRREPOSITORY);
		addType(repository);
	}

	public void addOffering(OfferingType offering) {
		offering.setTypeName(OFFERING_TYPE);
		addType(offering);
	}

	public void addShareableEntity(ShareableEntityType entity) {
		entity.setTypeName(SHAREABLEENTITY_TYPE);
		addType(entity);
	}
}
