package com.ibm.cic.agent.internal.installAdaptors;

import java.net.URL;

/**
 * An entry (file or folder) of a BundleFile.
 */
public abstract class BundleEntry {

	/**
	 * The entry as a file: URL on the local disk, or null when it cannot be made local.
	 */
	public abstract URL getLocalURL();
}
