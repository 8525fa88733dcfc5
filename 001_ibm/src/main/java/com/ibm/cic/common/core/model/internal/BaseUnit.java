/*
 * Model units keep their identity and version here, together with optional descriptive
 * information, the repository and location they came from, and the source line they were parsed
 * at. The display name, version ordering, equality, hashing and string form are all derived from
 * these fields, and only identity and version take part in equality.
 */
package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.repository.IRepository;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

/**
 * Identity, version, information, origin and parse position shared by the model units. Two units
 * are equal when their identities and versions are equal and both or neither are installable units.
 */
public class BaseUnit extends CicModelEventPublisher {

	private IIdentity identity;
	private Version version;
	private Information information;
	private IRepository repository;
	private ICicLocation location;
	/**
	 * Stays 0 until setLineNumber is called, so 0 means no recorded position.
	 */
	private int lineNumber;

	public BaseUnit(IIdentity id, Version version) {
		this.identity = id;
		this.version = version;
	}

	public IIdentity getIdentity() {
		return identity;
	}

	public void setIdentity(IIdentity id) {
		this.identity = id;
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Information getInformation() {
		return information;
	}

	public void setInformation(Information info) {
		this.information = info;
	}

	/**
	 * Returns the name from the information, else the id.
	 */
	public String getName() {
		// Falls back to the id when there is no information or it carries no name; with no
		// identity either, the result is null.
		if (information != null && information.getName() != null) {
			return information.getName();
		}
		return identity == null ? null : identity.getId();
	}

	public IRepository getRepository() {
		return repository;
	}

	public void setRepository(IRepository repository) {
		this.repository = repository;
	}

	public ICicLocation getLocation() {
		return location;
	}

	public void setLocation(ICicLocation location) {
		this.location = location;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	/**
	 * Compares the versions; a missing version, or a missing other unit, is lower than any version.
	 */
	public int compareVersion(IContent other) {
		// A missing other unit is treated like one with no version, so both cases share the null
		// checks below.
		Version otherVersion = other == null ? null : other.getVersion();
		if (version == null) {
			// Both versions missing gives 0; only this one missing gives -1.
			return otherVersion == null ? 0 : -1;
		}
		// Example: this 1.0.0 against an other with no version gives 1; against 2.0.0 it gives a
		// negative value from Version.compareTo.
		return otherVersion == null ? 1 : version.compareTo(otherVersion);
	}

	public <T> T getAdapter(Class<T> adapter) {
		// A unit that already is of the requested type is returned itself; otherwise the Eclipse
		// adapter manager is asked, and it may return null.
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		// An installable unit never equals a non-installable unit with the same id and version;
		// the check compares both sides, so it stays symmetric.
		if (!(other instanceof BaseUnit) || other instanceof IInstallableUnit != this instanceof IInstallableUnit) {
			return false;
		}
		BaseUnit unit = (BaseUnit) other;
		return equal(identity, unit.identity) && equal(version, unit.version);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public int hashCode() {
		// Uses only identity and version, matching equals; units differing only in
		// installable-ness hash alike but compare unequal.
		return (identity == null ? 0 : identity.hashCode()) * 31 + (version == null ? 0 : version.hashCode());
	}

	public String toString() {
		// Missing fields print as "null", e.g. an id with no version ends in "_null".
		return identity + "_" + version; //$NON-NLS-1$
	}
}
