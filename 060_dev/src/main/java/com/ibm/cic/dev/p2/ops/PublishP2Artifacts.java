/*
 * Copies the artifacts behind a set of p2 artifact keys into an output repository. publish looks
 * up the descriptors for each key, records an error for any key that has none, and drops duplicate
 * descriptors. Only if every key was found does it open one artifact session, add each descriptor
 * through AddArtifactWork, and then close the session. The run's status and the written artifacts
 * are kept in fields, so getCicArtifacts reflects the most recent publish call.
 */
package com.ibm.cic.dev.p2.ops;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactWrite;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactDescriptor;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.concurrent.WorkItem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2ArtifactKey;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

public class PublishP2Artifacts {

	private IP2ArtifactLocator fLocator;
	private MultiStatus fStatus;
	private Vector fCicArtifacts;

	public PublishP2Artifacts(IP2ArtifactLocator locator) {
		fLocator = locator;
	}

	/**
	 * Locate the artifacts and add them to the output.
	 */
	public IStatus publish(IP2ArtifactKey[] keys, IRepository output) {
		fStatus = OpUtils.newMultiStatus();
		fCicArtifacts = new Vector();
		ArrayList descriptors = new ArrayList();
		// A key with no descriptors is an error, but the loop goes on, so every missing key is
		// reported in one status.
		for (int i = 0; i < keys.length; i++) {
			IP2ArtifactDescriptor[] ds = fLocator.getDescriptors(keys[i]);
			if (ds.length == 0) {
				IStatus err = CICDevCore.getDefault()
								.createErrorStatus(
												Messages.bind(
																Messages.PublishP2Artifacts_errMissingDescriptor,
																keys[i].getId(), keys[i].getVersionStr()), null);
				fStatus.add(err);
			}
			for (int j = 0; j < ds.length; j++) {
				// Duplicates are found with equals through a linear contains, and first-seen order
				// is kept.
				if (!descriptors.contains(ds[j])) {
					// filter out duplicates
					descriptors.add(ds[j]);
				}
			}
		}

		// Nothing is copied if any key was missing.
		if (fStatus.isOK()) {
			Iterator iter = descriptors.iterator();
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			while (iter.hasNext()) {
				IP2ArtifactDescriptor d = (IP2ArtifactDescriptor) iter.next();
				AddArtifactWork work = new AddArtifactWork(session, d, output);
				// Work items run one after another on this thread and share the single session.
				work.doWork();
			}
			session.close();
		}
		return fStatus;
	}

	/**
	 * Lists the artifacts recorded by the most recent publish, in the order they were written.
	 */
	public IArtifact[] getCicArtifacts() {
		return (IArtifact[]) fCicArtifacts.toArray(new IArtifact[fCicArtifacts.size()]);
	}

	/**
	 * Copies one artifact descriptor to the output repository.
	 */
	private class AddArtifactWork extends WorkItem {
		private IProgressMonitor fMonitor;
		private IP2ArtifactDescriptor fDescriptor;
		private IRepository fOutput;
		private IArtifactSession fSession;

		AddArtifactWork(IArtifactSession session, IP2ArtifactDescriptor desc, IRepository output) {
			fOutput = output;
			fDescriptor = desc;
			fSession = session;
			fMonitor = new NullProgressMonitor();
		}

		/**
		 * A failed add is merged into the outer status through AddListener. The written artifact
		 * is still recorded if the writer filled in the out locator.
		 */
		public void doWork() {
			AddListener listener = new AddListener();
			IArtifactWrite writer = RepoAs.IArtifactWrite(fOutput);
			// A one-element array used as an out parameter, which receives the locator of the
			// written artifact.
			IArtifactLocator[] outLoc = new IArtifactLocator[1];
			IStatus s = writer.addArtifact(fSession, AddOption.newDefaultAddMode(), fDescriptor
							.getKey().toArtifact(), fDescriptor.getContentLocator(), fMonitor, outLoc);
			if (!s.isOK()) {
				listener.onError(s, fDescriptor);
			}
			if (outLoc[0] != null) {
				IArtifact af = outLoc[0].getArtifact();
				fCicArtifacts.add(af);
			}
		}

		/**
		 * Cancelling marks the monitor that was passed to addArtifact.
		 */
		public void cancel() {
			fMonitor.setCanceled(true);
		}

		public boolean isCancelled() {
			return fMonitor.isCanceled();
		}
	}

	private class AddListener {
		public void onError(IStatus s, IP2ArtifactDescriptor descriptor) {
			fStatus.add(s);
		}
	}
}
