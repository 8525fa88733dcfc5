package com.ibm.cic.common.core.model;

import java.util.List;

/**
 * A group of resolved problems, read from one <code>resolves</code> element.
 */
public interface IProblemsResolved {

	/**
	 * Returns the {@link IProblemResolved} of this group, in metadata order.
	 */
	List getProblems();
}
