/*
 * Copies artifacts from one artifact source to another by adapting both sources to p2 artifact
 * repositories and each key to a p2 artifact key, then handing them to a p2 Mirroring run with
 * validation turned on. Failures come back as a status rather than a thrown exception: a
 * CoreException yields its own status, and any other exception yields an error status carrying its
 * message.
 */
package com.ibm.cic.p2.model.internal;

import com.ibm.cic.p2.model.IArtifactMirror;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2ArtifactSource;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.internal.repository.mirroring.Mirroring;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;

public class ArtifactMirror implements IArtifactMirror {

	private IP2ArtifactSource fFrom;
	private IP2ArtifactSource fTo;
	private boolean fRaw;


	public ArtifactMirror(IP2ArtifactSource from, IP2ArtifactSource to, boolean raw) {
		fFrom = from;
		fTo = to;
		fRaw = raw;
	}
	
	public IStatus mirror(IP2ArtifactKey[] keys, IProgressMonitor monitor) {
		try {			
			Mirroring mirror = new Mirroring(fFrom.getAdapter(IArtifactRepository.class), 
					fTo.getAdapter(IArtifactRepository.class), 
					fRaw);
			// The converted array matches the input one-for-one, so Mirroring receives the keys in
			// the caller's order.
			IArtifactKey[] realKeys = new IArtifactKey[keys.length];
			for (int i = 0; i < realKeys.length; i++) {
				realKeys[i] = keys[i].getAdapter(IArtifactKey.class);
			}
			mirror.setArtifactKeys(realKeys);
			mirror.setValidate(true);
			return mirror.run(false, false);
		} catch (Exception e) {
			if (e instanceof CoreException) {
				return ((CoreException) e).getStatus();
			}
			return new Status(IStatus.ERROR, "com.ibm.cic.p2.model", e.getMessage(), e);
		}
	}
}
