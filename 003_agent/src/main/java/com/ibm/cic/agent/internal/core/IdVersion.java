/*
 * A minimal IContent value that pairs an identity with an OSGi version, usable as a key in sets
 * and maps. Equality and hash depend only on those two fields. Apart from the accessors, toString,
 * equals and hashCode, every IContent method throws UnsupportedOperationException, so instances
 * must not reach code that reads full content.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.common.core.model.IBuilderData;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.LinkedProperties;

import java.util.List;

import org.osgi.framework.Version;

public class IdVersion implements IContent {
	public final IIdentity id;
	public final Version version;

	/**
	 * The version string is parsed by org.osgi.framework.Version, which throws
	 * IllegalArgumentException on a malformed value such as "1.x".
	 */
	public IdVersion(String id, String version) throws IllegalArgumentException {
		this(new SimpleIdentity(id), new Version(version));
	}

	/**
	 * Both parts are required; a null for either one fails at once with NullPointerException
	 * instead of later in equals or hashCode.
	 */
	public IdVersion(IIdentity id, Version version) {
		if (id == null || version == null)
			throw new NullPointerException();
		this.id = id;
		this.version = version;
	}

	/**
	 * The id and version are joined by a space, so id "a.b" with version 1.0.0 gives "a.b 1.0.0".
	 */
	public String toString() {
		return new StringBuilder(String.valueOf(this.id.getId()))
		.append(' ').append(this.version)
		.toString();
	}

	public IIdentity getIdentity() {
		return this.id;
	}

	public Version getVersion() {
		return this.version;
	}
	/**
	 * Combines the same two fields that equals compares, so equal objects always have equal
	 * hashes.
	 */
	public int hashCode() {
		return this.id.hashCode() ^ this.version.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		// The instanceof test lets a subclass with the same id and version compare equal.
		if (!(obj instanceof IdVersion)) return false;
		IdVersion that = (IdVersion) obj;
		if (!this.id.equals(that.id)) return false;
		if (!this.version.equals(that.version)) return false;
		return true;
	}

	/**
	 * There is no ordering support, so callers that need to order by version must compare
	 * getVersion() values themselves.
	 */
	public int compareVersion(IContent content) {
		throw new UnsupportedOperationException();
	}

	public List getChildren() {
		throw new UnsupportedOperationException();
	}

	public Information getInformation() {
		throw new UnsupportedOperationException();
	}

	public ICicLocation getLocation() {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		throw new UnsupportedOperationException();
	}

	public IRepository getRepository() {
		throw new UnsupportedOperationException();
	}

	public boolean hasChildren() {
		throw new UnsupportedOperationException();
	}

	public void setIdentity(IIdentity id) {
		throw new UnsupportedOperationException();
	}

	public void setInformation(Information info) {
		throw new UnsupportedOperationException();
	}

	public void setLocation(ICicLocation location) {
		throw new UnsupportedOperationException();
	}

	public void setRepository(IRepository containigRepository) {
		throw new UnsupportedOperationException();
	}

	public void setVersion(Version version) {
		throw new UnsupportedOperationException();
	}

	public Object getAdapter(Class adapter) {
		throw new UnsupportedOperationException();
	}

	public int getLineNumber() {
		throw new UnsupportedOperationException();
	}

	public void setLineNumber(int lineNumber) {
		throw new UnsupportedOperationException();
	}

	public IBuilderData[] getBuilderData() {
		throw new UnsupportedOperationException();
	}

	public void addBuilderData(IBuilderData data) {
		throw new UnsupportedOperationException();
	}

	public LinkedProperties getProperties() {
		throw new UnsupportedOperationException();
	}

	public String getProperty(String name) {
		throw new UnsupportedOperationException();
	}

	public String[] getPropertyNames() {
		throw new UnsupportedOperationException();
	}

}
