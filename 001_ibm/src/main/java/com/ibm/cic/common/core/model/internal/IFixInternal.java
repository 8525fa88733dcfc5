package com.ibm.cic.common.core.model.internal;

import com.ibm.cic.common.core.model.IIdentity;

import org.osgi.framework.Version;

/**
 * The offering id and version a fix names for itself (its offeringId and offeringVersion), used
 * when the fix has no applicability entries.
 */
public interface IFixInternal {

	void setInternalOfferingId(IIdentity id);

	void setInternalOfferingVersion(Version version);
}
