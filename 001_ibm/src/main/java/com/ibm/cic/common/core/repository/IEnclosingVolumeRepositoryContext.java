package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IPath;

/**
 * The context (registered in {@link RepositoryContext} as "EnclosingVolumeRepository") of a repository kept inside
 * a disk set (volume repository) that encloses it: the value its RequireContext site property takes.
 */
public interface IEnclosingVolumeRepositoryContext {

	/**
	 * @param sitePath the path of the repository within the enclosing one
	 * @return the RequireContext value of a repository at that path
	 */
	String getContextValue(IPath sitePath);
}
