/*
 * Declares an artifact found in a repository: its artifact data, id, version string and
 * repository.
 */
package com.ibm.cic.dev.core.model;

import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;

public interface IRepositoryArtifact extends IAuthorItem {

	IArtifact getArtifact();

	String getVersion();

	String getId();

	IRepository getRepository();

}
