/*
 * Command holding repository locations and a root directory. A location can be added plainly or
 * tagged with a TemporaryLocation, and the boolean return of addRepository reports the outcome of
 * the add.
 */
package com.ibm.cic.agent.core.internal.headless;

import java.util.List;

public interface IServerCommand extends ICommand {
	public void setRepositories(String string, String[] repositories);

	public boolean addRepository(String location);

	boolean addRepository(String location, TemporaryLocation locationType);

	List getRepositories();

	void setRootDirectory(String rootDirectory);
	

	/**
	 * Type-safe enumeration. The private constructor limits instances to the three constants
	 * below, so == is enough to tell IS_TEMP, NOT_TEMP and UNDEFINED apart.
	 */
	public final static class TemporaryLocation {
		private TemporaryLocation() {
		}

		public final static TemporaryLocation IS_TEMP = new TemporaryLocation();

		public final static TemporaryLocation NOT_TEMP = new TemporaryLocation();

		public final static TemporaryLocation UNDEFINED = new TemporaryLocation();
	}	
}
