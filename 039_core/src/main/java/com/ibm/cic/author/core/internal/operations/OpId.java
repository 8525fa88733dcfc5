/*
 * Names an offering to operate on by id, version and version tolerance, with optional named
 * predefined values; the id "*" stands for any id. Equality and hash code use id, version and
 * tolerance only and compare nulls safely, so two empty OpIds are equal and predefined values
 * never affect equality.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.Util;

import java.util.Objects;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public class OpId {

	public static final String ANY_ID = "*"; //$NON-NLS-1$
	private String fId;
	private Version fVersion;
	private VersionRange fTolerance;
	private LinkedProperties fPredefines;

	/**
	 * Tolerance stays null here; ImportOfferingOp fills in a default range when it processes such
	 * an id.
	 */
	public OpId(IIdentity identity, Version version) {
		fId = identity.getId();
		fVersion = version;
	}

	public OpId() {

	}

	public void setId(String id) {
		fId = id;
	}
	
	public boolean isAnyId(){
		return ANY_ID.equals(fId);
	}

	public void setVersion(Version version) {

		fVersion = version;
	}

	public void setTolerance(VersionRange v) {

		fTolerance = v;
	}

	public String getId() {

		return fId;
	}

	public Version getVersion() {

		return fVersion;
	}

	public VersionRange getTolerance() {

		return fTolerance;
	}

	/**
	 * For example "id=foo version=1.0.0 tolerance=null" when no tolerance is set.
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("id="); //$NON-NLS-1$
		sb.append(fId);
		sb.append(" " + "version="); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(fVersion);
		sb.append(" " + "tolerance="); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(fTolerance);
		return sb.toString();

	}

	public boolean equals(Object obj) {

		boolean result = false;
		if (obj instanceof OpId) {
			OpId o = (OpId) obj;
			if (Objects.equals(getId(), o.getId()) && Objects.equals(getVersion(), o.getVersion())
			  && Objects.equals(getTolerance(), o.getTolerance()))
				result = true;
		}
		return result;
	}

	public int hashCode() {

		return Util.hashCode(new Object[] { getId(), getVersion(), getTolerance() });
	}

	/**
	 * The map is created on first use, so getPredefinedValues returns null until a value is added.
	 */
	public void addPredefinedValue(String id, String value) {
		if(fPredefines == null) {
			fPredefines = new LinkedProperties();
		}
		fPredefines.put(id, value);
	}

	public LinkedProperties getPredefinedValues() {
		return fPredefines;
	}

}
