/*
 * Holds the display text of a model element: name, version, description and provider, each stored
 * as a value and a key. Each setter also fills its paired field while that field is still null, so
 * setting only the value or only the key leaves both equal. Constructors seed the value and the
 * key from the same string. toString renders an information XML element from the key fields, with
 * the description key shortened.
 */
package com.ibm.cic.common.core.model;

import com.ibm.cic.common.core.model.internal.IXMLConstants;
import com.ibm.cic.common.core.utils.XMLUtil;

public class Information implements IXMLConstants {

	private String name;
	private String nameKey;
	private String version;
	private String versionKey;
	private String description;
	private String descriptionKey;
	private String provider;
	private String providerKey;

	public Information(String name) {
		super();
		this.nameKey = name;
		this.name = this.nameKey;
	}

	public Information(String name, String description) {
		this(name);
		this.descriptionKey = description;
		this.description = this.descriptionKey;
	}

	public Information(String name, String version, String description, String provider) {
		this(name, description);
		this.versionKey = version;
		this.version = this.versionKey;
		this.providerKey = provider;
		this.provider = this.providerKey;
	}

	public Information() {
		super();
	}

	public String getName() {
		return name;
	}

	public String getNameKey() {
		return nameKey;
	}

	public void setName(String name) {
		this.name = name;
		// Only the first setter call copies across. For example, new Information() then
		// setName("X") makes name and nameKey both "X"; a later setNameKey("K") changes the key
		// only, and name stays "X".
		if (nameKey == null) {
			nameKey = name;
		}
	}

	public void setNameKey(String key) {
		this.nameKey = key;
		if (name == null) {
			name = key;
		}
	}

	public String getVersion() {
		return version;
	}

	public String getVersionKey() {
		return versionKey;
	}

	public void setVersion(String version) {
		this.version = version;
		if (versionKey == null) {
			versionKey = version;
		}
	}

	public void setVersionKey(String key) {
		this.versionKey = key;
		if (version == null) {
			version = key;
		}
	}

	public String getProvider() {
		return provider;
	}

	public String getProviderKey() {
		return providerKey;
	}

	public void setProvider(String provider) {
		this.provider = provider;
		if (providerKey == null) {
			providerKey = provider;
		}
	}

	public void setProviderKey(String key) {
		this.providerKey = key;
		if (provider == null) {
			provider = key;
		}
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionKey() {
		return descriptionKey;
	}

	public void setDescription(String description) {
		this.description = description;
		if (descriptionKey == null) {
			descriptionKey = description;
		}
	}

	public void setDescriptionKey(String key) {
		this.descriptionKey = key;
		if (description == null) {
			description = key;
		}
	}

	public String toString() {
		return toXML();
	}

	private String toXML() {
		return XMLUtil.simpleElement("information", getAttributePairs()); //$NON-NLS-1$
	}

	private String[] getAttributePairs() {
		// Only the key fields are written, so a value set by setName, setVersion, setProvider or
		// setDescription that differs from its key does not appear in the output.
		return new String[] { "name", this.nameKey, "version", this.versionKey, "provider", this.providerKey, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"description", leading(40, this.descriptionKey) }; //$NON-NLS-1$
	}

	/**
	 * Shortens text of maxLength or more characters to its first
	 * maxLength - 1 characters followed by "...".
	 */
	private String leading(int maxLength, String text) {
		// With maxLength 40, a 45-character text becomes its first 39 characters plus "...", which
		// is 42 characters. A text of exactly 40 characters is shortened the same way, 39
		// characters or fewer pass through unchanged, and null is returned as null.
		return text != null && text.length() >= maxLength ? new StringBuffer(text.substring(0, maxLength - 1))
				.append("...").toString() : text; //$NON-NLS-1$
	}
}
