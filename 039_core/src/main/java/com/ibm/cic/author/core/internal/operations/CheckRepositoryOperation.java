/*
 * Verifies a repository's artifacts by recomputing digests from their files. doExecute opens an
 * artifact session, gathers the artifacts by walking the artifact table's categories recursively,
 * and then handles each one in turn: it locates the artifact's file, digests it with the
 * algorithms named in the recorded content info, and compares the results. One unit of progress is
 * worked per artifact and cancellation is checked before each one. Core and I/O failures end the
 * run as an InvocationTargetException, and the session is still closed.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.ValidationPolicy;
import com.ibm.cic.common.core.artifactrepo.impl.ContentInfoComputation;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Checks the artifacts of a repository against the digests its artifact table records: the key of
 * each artifact whose file has the recorded digests is added to the matched collection, the key
 * of each whose file differs to the mismatched one (either may be null). Artifacts without a
 * recorded digest are not checked.
 */
public class CheckRepositoryOperation extends BaseOperation {

	private static final Logger log = Logger.getLogger(CheckRepositoryOperation.class, CicAuthorCorePlugin.getDefault());

	private final IRepository repository;
	/**
	 * Either collection may be null, which only skips collecting that outcome; logging still
	 * happens.
	 */
	private final Collection mismatched;
	private final Collection matched;

	public CheckRepositoryOperation(IRepository repository, Collection mismatched, Collection matched) {
		super("CheckRepositoryOperation"); //$NON-NLS-1$
		this.repository = repository;
		this.mismatched = mismatched;
		this.matched = matched;
	}

	protected Logger getLogger() {
		return log;
	}

	protected void doExecute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
		// The session does no validation of its own; the comparison below is the only check made.
		session.setValidationPolicy(ValidationPolicy.VP_NONE);
		try {
			// The artifacts are listed before beginTask so that the total work equals the artifact
			// count.
			Map artifacts = listArtifacts(repository, session, monitor);
			monitor.beginTask(getName(), artifacts.size());
			for (Iterator i = artifacts.values().iterator(); i.hasNext();) {
				if (monitor.isCanceled())
					throw new InterruptedException();
				IArtifact artifact = (IArtifact) i.next();
				IContentInfo recorded = artifact.getContentInfo();
				// An artifact with no content info is treated like one with no algorithms, so it
				// is skipped rather than reported as mismatched.
				String[] algorithms = recorded != null ? recorded.getAvailableMessageDigestAlgorithms() : IContentInfo.NO_ALGORITHMS;
				if (algorithms.length == 0) {
					// A skipped artifact still counts one unit, so the progress reaches the total.
					monitor.worked(1);
					continue;
				}
				// Only the recorded algorithms are computed; if the table records just one
				// algorithm, the file is read only once.
				IContentInfo actual = computeContentInfo(repository, session, artifact, algorithms);
				if (sameDigests(recorded, actual, algorithms)) {
					log.log(LOGGER_PROGRESS_LEVEL, "Digest matches: {0}", new Object[] { artifact.toUserString() }); //$NON-NLS-1$
					if (matched != null)
						matched.add(artifact.getKey());
				} else {
					log.warning("Digest does not match: {0} in {1}", artifact.toUserString(), repository.getLocationStr()); //$NON-NLS-1$
					if (mismatched != null)
						mismatched.add(artifact.getKey());
				}
				monitor.worked(1);
			}
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			session.close();
			monitor.done();
		}
	}

	/**
	 * The artifacts the repository's artifact table lists, by key.
	 */
	static Map listArtifacts(IRepository repository, IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		// Keyed by artifact key in table order: an artifact listed under two categories appears
		// once, keeping the position of its first insertion and the value of its last.
		Map artifacts = new LinkedHashMap();
		IReadArtifactRepo.IArtifactToc atoc = repository.readArtifactToc(session, monitor);
		// With no table the result is empty, so doExecute begins a task of zero work and adds no
		// keys.
		if (atoc == null)
			return artifacts;
		for (Iterator i = atoc.getContainedCategories().iterator(); i.hasNext();)
			listCategory(artifacts, atoc, (IReadArtifactRepo.ICategory) i.next(), session, monitor);
		return artifacts;
	}

	private static void listCategory(Map artifacts, IReadArtifactRepo.IArtifactToc atoc, IReadArtifactRepo.ICategory category,
			IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		List contents = atoc.getContents(session, category, monitor);
		for (Iterator i = contents.iterator(); i.hasNext();) {
			Object content = i.next();
			// Nested categories are walked depth first; contents that are neither a category nor
			// an artifact are ignored.
			if (content instanceof IReadArtifactRepo.ICategory)
				listCategory(artifacts, atoc, (IReadArtifactRepo.ICategory) content, session, monitor);
			else if (content instanceof IArtifact)
				artifacts.put(((IArtifact) content).getKey(), content);
		}
	}

	/**
	 * The digests, by the algorithms, of the artifact's file in the repository, computed from the
	 * file's bytes (not taken from what the repository records).
	 */
	static IContentInfo computeContentInfo(IRepository repository, IArtifactSession session, IArtifact artifact, String[] algorithms)
			throws CoreException, IOException {
		// A one-element array serves as the out parameter for the locator.
		IArtifactLocator[] locator = new IArtifactLocator[1];
		IStatus status = RepoAs.IArtifactGet(repository).getArtifactLocator(session, artifact, new NullProgressMonitor(), locator);
		// Error or cancel severity fails; warnings pass. A missing locator also fails, with
		// whatever status came back.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL) || locator[0] == null)
			throw new CoreException(status);
		File file = locator[0].revealFile();
		// A missing path or a directory raises an IOException, which doExecute wraps.
		if (file == null || !file.isFile())
			throw new FileNotFoundException(artifact.toUserString());
		// The size comes from the file on disk; sameDigests compares digests only, not sizes.
		SimpleContentInfo info = new SimpleContentInfo(file.length());
		ContentInfoComputation computer = session.getContentInfoComputer();
		try {
			for (int i = 0; i < algorithms.length; i++) {
				// A fresh stream is opened for each algorithm because each digest consumes the
				// whole file, so the file is read once per algorithm.
				InputStream in = new FileInputStream(file);
				try {
					IContentInfo digest = computer.computeDigest(in, file.length(), algorithms[i],
							new ContentInfoComputation.VerificationProgessMonitor(new NullProgressMonitor(), artifact.toUserString()));
					info.setDigestValue(algorithms[i], digest.getMessageDigest(algorithms[i]));
				} finally {
					in.close();
				}
			}
			return info;
		} finally {
			// The computer is given back to the session even when a read or digest fails.
			session.releaseContentInfoComputer(computer);
		}
	}

	/**
	 * True when both hold the same digest for every algorithm.
	 */
	static boolean sameDigests(IContentInfo one, IContentInfo two, String[] algorithms) {
		// A missing side counts as a mismatch, not a match.
		if (one == null || two == null)
			return false;
		for (int i = 0; i < algorithms.length; i++) {
			String digest = one.getMessageDigestAsString(algorithms[i]);
			// A digest absent from the first side fails the check; the two are compared as
			// strings, per algorithm.
			if (digest == null || !digest.equals(two.getMessageDigestAsString(algorithms[i])))
				return false;
		}
		return true;
	}
}
