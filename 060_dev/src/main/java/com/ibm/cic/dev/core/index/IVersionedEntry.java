/*
 * Anything that carries a version.
 */
package com.ibm.cic.dev.core.index;

import org.osgi.framework.Version;

public interface IVersionedEntry {

	Version getVersion();

}
