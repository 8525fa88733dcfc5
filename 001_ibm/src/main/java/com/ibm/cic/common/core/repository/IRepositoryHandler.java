/*
 * Handler that picks the repositories it handles and reacts when they open or close.
 */
package com.ibm.cic.common.core.repository;

public interface IRepositoryHandler {

	public abstract boolean canHandleRepository(IRepository rep);

	public void open(IRepository rep);

	public void close(IRepository rep);
}
