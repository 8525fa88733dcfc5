/*
 * Lists the artifacts of both repositories through one session that has validation off. For each
 * artifact of the first repository that has a same-key artifact in the second, it computes both
 * content infos with the preferred algorithms and compares their digests. Artifacts found in only
 * one repository go into neither collection. The session is closed and the monitor finished on
 * every exit.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.ValidationPolicy;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compares the artifacts two repositories both hold: the key of each artifact whose files have
 * the same digests in both is added to the matched collection, the key of each whose files differ
 * to the mismatched one (either may be null).
 */
public class CheckConsistentArtifactsOperation extends BaseOperation {

	private static final Logger log = Logger.getLogger(CheckConsistentArtifactsOperation.class, CicAuthorCorePlugin.getDefault());

	private final IRepository repositoryOne;
	private final IRepository repositoryTwo;
	private final Collection mismatched;
	private final Collection matched;

	public CheckConsistentArtifactsOperation(IRepository repositoryOne, IRepository repositoryTwo, Collection mismatched,
			Collection matched) {
		super("CheckConsistentArtifactsOperation"); //$NON-NLS-1$
		this.repositoryOne = repositoryOne;
		this.repositoryTwo = repositoryTwo;
		this.mismatched = mismatched;
		this.matched = matched;
	}

	protected Logger getLogger() {
		return log;
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		// With validation off, the result depends only on the digests computed below.
		session.setValidationPolicy(ValidationPolicy.VP_NONE);
		try {
			// Both maps are looked up by artifact key, as the two.get call below shows.
			Map one = CheckRepositoryOperation.listArtifacts(repositoryOne, session, monitor);
			Map two = CheckRepositoryOperation.listArtifacts(repositoryTwo, session, monitor);
			String[] algorithms = ContentInfoComputation.getPreferredAlgorithms();
			// There is one unit for each artifact of the first repository, worked before the
			// presence check, so skipped artifacts count toward progress too.
			monitor.beginTask(getName(), one.size());
			for (Iterator i = one.values().iterator(); i.hasNext();) {
				// Cancellation is checked once per artifact and leaves doExecute as an
				// InterruptedException, after the finally block runs.
				if (monitor.isCanceled())
					throw new InterruptedException();
				IArtifact artifact = (IArtifact) i.next();
				IArtifact other = (IArtifact) two.get(artifact.getKey());
				monitor.worked(1);
				// An artifact that is missing from the second repository is neither matched nor
				// mismatched.
				if (other == null)
					continue;
				IContentInfo infoOne = CheckRepositoryOperation.computeContentInfo(repositoryOne, session, artifact, algorithms);
				IContentInfo infoTwo = CheckRepositoryOperation.computeContentInfo(repositoryTwo, session, other, algorithms);
				if (CheckRepositoryOperation.sameDigests(infoOne, infoTwo, algorithms)) {
					log.log(LOGGER_PROGRESS_LEVEL, "Same in both repositories: {0}", new Object[] { artifact.toUserString() }); //$NON-NLS-1$
					// When a collection is null, the result is only logged.
					if (matched != null)
						matched.add(artifact.getKey());
				} else {
					log.warning("Differs between the repositories: {0}", artifact.toUserString()); //$NON-NLS-1$
					if (mismatched != null)
						mismatched.add(artifact.getKey());
				}
			}
		} catch (CoreException e) {
			// CoreException and IOException from listing or from digest computation both leave as
			// an InvocationTargetException.
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			session.close();
			monitor.done();
		}
	}
}
