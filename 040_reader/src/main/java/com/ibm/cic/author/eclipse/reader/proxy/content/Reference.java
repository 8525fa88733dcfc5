package com.ibm.cic.author.eclipse.reader.proxy.content;

/**
 * Reference to a content item by id and version, resolved to the processed item later.
 */
public class Reference {
	public String id;
	public String version;

	public Reference(String id, String version) {
		this.id = id;
		this.version = version;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Reference))
			return false;
		Reference ref = (Reference) obj;
		return ref.id.equals(id) && ref.version.equals(version);
	}

	public int hashCode() {
		return (id + version).hashCode();
	}

	public String toString() {
		return id + '_' + version;
	}
}
