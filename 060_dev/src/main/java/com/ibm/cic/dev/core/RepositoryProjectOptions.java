/*
 * Adds repository-project settings to the inherited options: generator, location, relative flag,
 * type and artifact caching.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.dev.core.metadata.ICreateMetadata;

public class RepositoryProjectOptions extends CICProjectOptions {
	public ICreateMetadata Generator;
	public String Location;
	public boolean IsLocationRelative; 
	public byte Type;
	public boolean CacheArtifacts;
}
