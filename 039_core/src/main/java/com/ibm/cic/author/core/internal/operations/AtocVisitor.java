/*
 * Walks a repository's artifact table of contents depth first. The visitor gets the summary first,
 * then, for each category, the list of that category's own artifacts before any of its nested
 * categories are walked. Progress is split into reading the table and walking categories, with one
 * unit for each category at each level.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Walks the artifact table of contents of a repository: the visitor is given the summary, then
 * the artifacts of each category (nested categories walked in turn).
 */
public class AtocVisitor {

	public interface IAtocVisitor {
		/** The artifacts of one category. */
		void artifacts(List artifacts);

		void summary(IReadArtifactRepo.ISummary summary);

		/** The repository has no table of contents. */
		void noAtocFound();
	}

	public static void visitArtifacts(IAtocVisitor visitor, IArtifactSession session, IRepository repository,
			IProgressMonitor monitor) throws CoreException {
		// Two units: one for reading the table of contents, and one shared out among the top-level
		// categories.
		SubMonitor sm = SubMonitor.convert(monitor, 2);
		IReadArtifactRepo.IArtifactToc atoc = repository.readArtifactToc(session, sm.newChild(1));
		// Without a table of contents, only noAtocFound is called; summary and artifacts are never
		// called.
		if (atoc == null) {
			visitor.noAtocFound();
			return;
		}
		visitor.summary(atoc.getSummary());
		List categories = atoc.getContainedCategories();
		SubMonitor categoriesMonitor = sm.newChild(1).setWorkRemaining(categories.size());
		for (Iterator i = categories.iterator(); i.hasNext();) {
			visitCategory(visitor, session, atoc, (IReadArtifactRepo.ICategory) i.next(), categoriesMonitor.newChild(1));
		}
	}

	private static void visitCategory(IAtocVisitor visitor, IArtifactSession session, IReadArtifactRepo.IArtifactToc atoc,
			IReadArtifactRepo.ICategory category, IProgressMonitor monitor) throws CoreException {
		SubMonitor sm = SubMonitor.convert(monitor, 2);
		List contents = atoc.getContents(session, category, sm.newChild(1));
		// Nested categories are held back so that the visitor sees a category's direct artifacts
		// before anything nested. Contents that are neither a category nor an artifact are
		// dropped.
		List artifacts = new ArrayList(contents.size());
		List categories = new ArrayList();
		for (Iterator i = contents.iterator(); i.hasNext();) {
			Object content = i.next();
			if (content instanceof IReadArtifactRepo.ICategory)
				categories.add(content);
			else if (content instanceof IArtifact)
				artifacts.add(content);
		}
		// A category with no direct artifacts produces no call, though its nested categories are
		// still walked.
		if (!artifacts.isEmpty())
			visitor.artifacts(artifacts);
		SubMonitor nested = sm.newChild(1).setWorkRemaining(categories.size());
		for (Iterator i = categories.iterator(); i.hasNext();) {
			visitCategory(visitor, session, atoc, (IReadArtifactRepo.ICategory) i.next(), nested.newChild(1));
		}
	}
}
