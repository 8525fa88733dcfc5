package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryHandler;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

/**
 * The handler used when no contributed handler accepts a repository: opening and closing only
 * mark the repository's info as open or closed.
 */
public class DefaultRepositoryHandler implements IRepositoryHandler {

	public boolean canHandleRepository(IRepository rep) {
		return rep != null && rep.getRepositoryInfo() != null;
	}

	public void open(IRepository rep) {
		IRepositoryInfo info = rep.getRepositoryInfo();
		info.setOpen(true);
	}

	public void close(IRepository rep) {
		IRepositoryInfo info = rep.getRepositoryInfo();
		info.setOpen(false);
	}

	/**
	 * All default handlers are alike, so the factory keeps only one.
	 */
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	public int hashCode() {
		return getClass().hashCode();
	}
}
