package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.p2.generator.internal.servu.ServiceableUnitConfig;
import com.ibm.cic.dev.p2.nl.NLConfigHandler;

import java.net.URI;

/**
 * Structure that holds data used during generation
 * 
 *
 */
public class GeneratorParameters {
	/**
	 * Callers set these public fields directly, with no checks; any left unset are null, and the
	 * flags are false.
	 */
	public IRepository ArtifactOut;		// repo generated artifacts will go into
	public IRepository MetadataOut;		// repo generated metadata will go into
	public ServiceableUnitConfig UnitConfig;			
	public IP2MetadataLocator Metadata;		
	public IP2ArtifactLocator Artifacts;			
	public String Qualifier;			
	public IP2ArtifactSession Session;
	public IOpLogger Log;	// Logger to log to
	public URI HistoryURI;	// URI of a history repository to use for version management
	public NLConfigHandler NLConfig;	// Languages to package SUs with.
	public boolean SameVersions;		
	public boolean FullVersionManagement;
	public boolean GenerateAssemblies;
	public boolean Validate;
}
