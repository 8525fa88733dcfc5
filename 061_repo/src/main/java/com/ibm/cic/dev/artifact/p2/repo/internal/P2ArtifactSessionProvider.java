package com.ibm.cic.dev.artifact.p2.repo.internal;

import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSessionProvider;
import com.ibm.cic.p2.model.CicP2Model;

/**
 * The artifact session provider of this plug-in (extension p2ArtifactSessionProvider): sessions over
 * a new p2 model session of the running p2.
 */
public class P2ArtifactSessionProvider implements IP2ArtifactSessionProvider {

	public IP2ArtifactSession createArtifactSession() {
		return new P2ArtifactSession(CicP2Model.getDefault().getP2Session());
	}
}
