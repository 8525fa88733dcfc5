package com.ibm.cic.common.core.model.adapterdata;

/**
 * The attributes an artifact element carries when it names its artifact by type, id and version
 * instead of a key. They are taken off the element; the adapter parser gets the rest.
 */
public class ArtifactCommonAttributes {

	private final String type;
	private final String id;
	private final String version;

	public ArtifactCommonAttributes(String type, String id, String version) {
		this.type = type;
		this.id = id;
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getVersion() {
		return version;
	}

	public String toString() {
		return type + ':' + id + '_' + version;
	}
}
