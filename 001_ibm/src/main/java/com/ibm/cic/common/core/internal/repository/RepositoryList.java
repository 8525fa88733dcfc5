/*
 * Repository collection backed by a caller-supplied list, or by a new empty ArrayList when built
 * without arguments.
 */
package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.repository.AbstractRepositoryCollection;

import java.util.ArrayList;
import java.util.List;

public class RepositoryList extends AbstractRepositoryCollection {

	public RepositoryList(List repositories) {
		super(repositories);
	}

	public RepositoryList() {
		this(new ArrayList());
	}
}
