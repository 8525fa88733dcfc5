/*
 * Declares one accessor through which an object exposes its OSGi Version.
 */
package com.ibm.cic.author.core.tools;

import org.osgi.framework.Version;

public interface IVersioned {

	public Version getVersion();
}
