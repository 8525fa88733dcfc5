package com.ibm.cic.common.core.model;

/**
 * A CIC Model identity.
 * 
 * <p>
 * Identities can be a basic string <code>id</code> or a derivative, including a
 * restricted character <code>id</code>.
 */
public interface IIdentity {

	/**
	 * Returns the string form of this identity.
	 */
	String getId();
}
