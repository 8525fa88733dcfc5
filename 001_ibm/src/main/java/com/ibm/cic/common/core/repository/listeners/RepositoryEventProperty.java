package com.ibm.cic.common.core.repository.listeners;

import com.ibm.cic.common.core.repository.IRepository;

/**
 * A change of one repository, sent to its {@link IRepositoryPropertyEventListener}s.
 */
@SuppressWarnings("serial")
public abstract class RepositoryEventProperty extends RepositoryEvent {

	public RepositoryEventProperty(IRepository src) {
		super(src);
	}
}
