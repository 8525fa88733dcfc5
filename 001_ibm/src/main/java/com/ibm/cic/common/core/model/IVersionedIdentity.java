package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

/**
 * An identity with one version.
 */
public interface IVersionedIdentity {

	IIdentity getIdentity();

	Version getVersion();
}
