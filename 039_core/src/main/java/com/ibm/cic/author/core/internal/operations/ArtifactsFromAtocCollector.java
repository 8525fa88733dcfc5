package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The artifacts a repository's artifact table of contents lists, with the sizes and digests it
 * records; read by {@link #init}.
 */
public class ArtifactsFromAtocCollector {

	private final IRepository repository;
	private IReadArtifactRepo.IArtifactToc atoc;
	private final List artifacts = new ArrayList();

	public ArtifactsFromAtocCollector(IRepository repository) {
		this.repository = repository;
	}

	public void init(IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		artifacts.clear();
		atoc = repository.readArtifactToc(session, monitor);
		if (atoc == null)
			return;
		for (Iterator i = atoc.getContainedCategories().iterator(); i.hasNext();)
			collect((IReadArtifactRepo.ICategory) i.next(), session, monitor);
	}

	private void collect(IReadArtifactRepo.ICategory category, IArtifactSession session, IProgressMonitor monitor) throws CoreException {
		List contents = atoc.getContents(session, category, monitor);
		if (contents == null)
			return;
		for (Iterator i = contents.iterator(); i.hasNext();) {
			Object content = i.next();
			if (content instanceof IReadArtifactRepo.ICategory)
				collect((IReadArtifactRepo.ICategory) content, session, monitor);
			else if (content instanceof IArtifact)
				artifacts.add(content);
		}
	}

	/**
	 * @return true when the repository has no artifact table of contents
	 */
	public boolean hasNoAtoc() {
		return atoc == null;
	}

	/**
	 * @return the artifacts (IArtifact) of the table of contents
	 */
	public Collection getArtifacts() {
		return artifacts;
	}
}
