package com.ibm.cic.dev.core.ccb.metadata;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.p2.ops.IP2ArtifactLocator;
import com.ibm.cic.dev.p2.ops.IP2MetadataLocator;

/**
 * Parameters to configure the CreateCCBMetadataOp
 */
public class CreateCCBMetadataParams {
	/**
	 * The LOCATION of the P2 metadata repository input location
	 */
	public IP2MetadataLocator P2Metadata;
	

	/**
	 * The LOCATION of the P2 artifact repository input location
	 */
	public IP2ArtifactLocator P2Artifacts;
	
	/**
	 * The output location for the metadata
	 */
	public IRepository MetadataOut; 
	
	/**
	 * The Location for the artifact output location 
	 */
	public IRepository ArtifactOut; 

	/**
	 * Whether or not builder data should be generated
	 */
	public boolean BuilderData;

	/**
	 * Whether or not NL features should be discarded
	 */
	public boolean DiscardNLFeatures;
	
	/**
	 * The list of all service repositories
	 */
	public RepositoryGroup CicService;
	
	/**
	 * The list of components to create CIC SU's for
	 */
	public CCBComponent[] Components;
	
	/**
	 * The P2 session
	 */
	public IP2ArtifactSession P2Session;

}
