package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;

/**
 * A repository added to or removed from a group; the source is the repository.
 */
@SuppressWarnings("serial")
public abstract class RepositoryGroupEvent extends RepositoryEvent {

	private final IRepositoryGroup group;

	public RepositoryGroupEvent(IRepositoryGroup group, IRepository src) {
		super(src);
		this.group = group;
	}

	public IRepositoryGroup getGroup() {
		return group;
	}

	public String toString() {
		return super.toString() + " GROUP'" + (group == null ? "null" : group.getName()) + '\''; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
