/*
 * Registers a repository cache handler by passing the public static type and version fields to the
 * superclass constructor; these fields are read at each construction.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.repository.AbstractRepositoryCacheHandler;

public class PersistenceRepositoryCacheHandler extends AbstractRepositoryCacheHandler {
	
	
	public static String REPOSITORY_TYPE = "PersistenceHandler"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$


	public PersistenceRepositoryCacheHandler() {
		super(REPOSITORY_TYPE, REPOSITORY_VERSION);
	}

}
