package com.ibm.cic.author.core.internal.check;

import com.ibm.cic.common.core.repository.CompositeRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;

import java.util.Iterator;

/**
 * Visits a repository and, when it is a composite, each repository it refers to, depth first.
 */
public class CompositeVisitor {

	public interface IRepositoryVisitor {
		void visit(IRepository repository);
	}

	public static void visit(IRepository repository, IRepositoryVisitor visitor) {
		visitor.visit(repository);
		IRepository raw = RepositoryUtils.getRawRepository(repository);
		if (raw instanceof CompositeRepository) {
			for (Iterator i = ((CompositeRepository) raw).getRepositories().iterator(); i.hasNext();)
				visit((IRepository) i.next(), visitor);
		}
	}
}
