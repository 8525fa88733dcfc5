package com.ibm.cic.common.eclipseAdapterData;

import org.osgi.framework.Version;

/**
 * An eclipse adapter data element named by id and version.
 */
public abstract class EclipseIdVersionData extends IEclipseData {

	protected final String id;

	protected final Version version;

	protected EclipseIdVersionData(String id, Version version) {
		this.id = id;
		this.version = version;
	}

	public String getId() {
		return id;
	}

	public Version getVersion() {
		return version;
	}
}
