package com.ibm.cic.dev.core.ccb.convertSus;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;

/**
 * Parameters to configure the ConvertSuOp
 */
public class ConvertSusParameters {
	/**
	 * The repositories whose shareable units are converted
	 */
	public RepositoryGroup CICGroup;

	/**
	 * The P2 metadata the units' selectors refer to
	 */
	public IP2MetadataLocator P2Metadata;

	/**
	 * The P2 artifacts the units' selectors refer to
	 */
	public IP2ArtifactLocator P2Artifacts;

	/**
	 * The output repository for the metadata (may be null)
	 */
	public IRepository CICMetadataOutput;

	/**
	 * The output repository for the artifacts (may be null)
	 */
	public IRepository CICArtifactOutput;

	public IOpLogger Log;

	/**
	 * The P2 session
	 */
	public IP2ArtifactSession P2Session;
}
