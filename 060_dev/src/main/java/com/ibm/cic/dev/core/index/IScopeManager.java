/*
 * Lookup contract over indexed content and artifacts within a project. Queries take a type from
 * IIndexTypes and narrow further by id, version and version range. Other methods resolve a
 * reference object to the single entry it points to.
 */
package com.ibm.cic.dev.core.index;

import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.ICICProject;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

public interface IScopeManager {

	IContentEntry[] getContent(int type, ICICProject cicProject);

	IContentEntry[] getContent(int type, String id, ICICProject cicProject);

	IContentEntry[] getContent(int type, String id, Version version, ICICProject cicProject);

	IContentEntry[] getContent(int type, String id, Version version, VersionRange range, ICICProject cicProject);
	
	/**
	 * Same parameters as the five-argument getContent, but queries output content separately.
	 */
	IContentEntry[] getOutputContent(int type, String id, Version version, VersionRange range, ICICProject cicProject);

	IContentEntry getFromReferenceTo(IIDVersionRefTo ref, ICICProject cicProject);
	
	IArtifactEntry[] getArtifacts(int type, ICICProject project);

	IArtifactEntry[] getArtifacts(int type, String id, ICICProject project);
	
	IArtifactEntry[] getArtifacts(int type, String id, VersionRange range,
			ICICProject project);
	
	/**
	 * Returns one artifact where getArtifacts with the same arguments returns an array.
	 */
	IArtifactEntry getMatchingArtifact(int type, String id, VersionRange range, ICICProject project);

	IArtifactEntry getArtifactByRefTo(IArtifactRefTo ref, IAuthorProject project);
	
}
