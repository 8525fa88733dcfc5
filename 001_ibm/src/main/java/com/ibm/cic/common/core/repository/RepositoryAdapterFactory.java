package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts repositories to their {@link IRepositoryIdentity}: two repositories are the same when
 * the repositories behind their references are at the same location (a trailing '/' does not
 * count).
 */
public class RepositoryAdapterFactory implements IAdapterFactory {

	private static final Class[] ADAPTERS = { IRepositoryIdentity.class };

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IRepositoryIdentity.class && adaptableObject instanceof IRepository) {
			IRepository raw = RepositoryUtils.getRawRepository((IRepository) adaptableObject);
			String location = raw.getLocationStr();
			if (location == null)
				return null;
			while (location.length() > 1 && location.endsWith("/")) //$NON-NLS-1$
				location = location.substring(0, location.length() - 1);
			return new RepositoryIdentity(location);
		}
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTERS;
	}

	private static class RepositoryIdentity implements IRepositoryIdentity {
		private final String location;

		RepositoryIdentity(String location) {
			this.location = location;
		}

		public String getLocation() {
			return location;
		}

		public boolean equals(Object obj) {
			return obj instanceof IRepositoryIdentity && location.equals(((IRepositoryIdentity) obj).getLocation());
		}

		public int hashCode() {
			return location.hashCode();
		}

		public String toString() {
			return location;
		}
	}
}
