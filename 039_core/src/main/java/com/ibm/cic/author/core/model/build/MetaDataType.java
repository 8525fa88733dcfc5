/*
 * Base for nested elements that identify metadata by id, version, tolerance range and description,
 * all stored as string attributes. Subclasses fix the initial element name.
 */
package com.ibm.cic.author.core.model.build;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class MetaDataType extends ANTType {

	private static final String ATTR_TOLERANCE = "tolerance";
	private static final String ATTR_ID = "id";
	private static final String ATTR_VER = "version";
	private static final String ATTR_DESC = "description";

	public MetaDataType(String typeName) {
		super(typeName);
	}

	public void setId(String id) {
		setParameter(ATTR_ID, id);
	}

	/**
	 * The tolerance is stored in the range's string form; a null range throws before anything is
	 * set.
	 */
	public void setTolerance(VersionRange tolerance) {
		setParameter(ATTR_TOLERANCE, tolerance.toString());
	}

	public void setVersion(Version ver) {
		setParameter(ATTR_VER, ver.toString());
	}

	public void setDescription(String description) {
		setParameter(ATTR_DESC, description);
	}
}
