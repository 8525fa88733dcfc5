package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.downloads.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The repositories opened by all groups. A repository opened twice at the same location, type and
 * version is shared: each group holds its reference, and the repository is closed when the last
 * group lets it go. Repository types come from the "repositories" extension point.
 */
public class RepositoryPool {

	public static final String REPOSITORY_TYPES_EXTENSION_POINT_ID = "repositories"; //$NON-NLS-1$

	private static final RepositoryPool instance = new RepositoryPool();

	/** repository info -> reference shared by the groups */
	private final Map pooled = new HashMap();

	private RepositoryDescriptor[] descriptors = null;

	public static RepositoryPool getDefault() {
		return instance;
	}

	public FileCacheManager getFileCacheManager() {
		return FileCacheManager.getInstance();
	}

	/**
	 * The registered repository types, highest weight first; read once.
	 */
	public synchronized RepositoryDescriptor[] getRepositoryDescriptors() {
		if (descriptors == null) {
			List result = new ArrayList();
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			if (reg != null) {
				IConfigurationElement[] elements = reg.getConfigurationElementsFor(ComIbmCicCommonCorePlugin.getPluginId(),
						REPOSITORY_TYPES_EXTENSION_POINT_ID);
				for (int i = 0; i < elements.length; i++)
					result.add(new RepositoryDescriptor(elements[i]));
			}
			RepositoryDescriptor[] array = (RepositoryDescriptor[]) result.toArray(new RepositoryDescriptor[result.size()]);
			Arrays.sort(array, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((RepositoryDescriptor) o2).getWeight() - ((RepositoryDescriptor) o1).getWeight();
				}
			});
			descriptors = array;
		}
		return descriptors;
	}

	/**
	 * The descriptor of the info's type and version; without a type, or if none matches, null.
	 */
	public RepositoryDescriptor findRepositoryDescriptor(IRepositoryInfo repositoryInfo) {
		if (repositoryInfo.getRepositoryDescriptor() != null)
			return repositoryInfo.getRepositoryDescriptor();
		String type = repositoryInfo.getType();
		if (type == null)
			return null;
		RepositoryDescriptor[] all = getRepositoryDescriptors();
		for (int i = 0; i < all.length; i++) {
			if (type.equals(all[i].getType())
					&& (repositoryInfo.getVersion() == null || repositoryInfo.getVersion().equals(all[i].getVersion())))
				return all[i];
		}
		return null;
	}

	/**
	 * The descriptors to try for the info: its own type, or every type when it names none.
	 */
	private RepositoryDescriptor[] candidates(IRepositoryInfo repositoryInfo) {
		if (repositoryInfo.getType() == null)
			return getRepositoryDescriptors();
		RepositoryDescriptor rd = findRepositoryDescriptor(repositoryInfo);
		return rd == null ? new RepositoryDescriptor[0] : new RepositoryDescriptor[] { rd };
	}

	/**
	 * Opens the existing repository the info describes, or takes one more reference on it if it
	 * is open already. Null when no repository type can open the location; the reason is then the
	 * info's last operation status.
	 */
	public synchronized IRepository addExistingRepository(IRepositoryInfo repositoryInfo) throws CoreException, IOException {
		RepositoryRef pooledRef = findPooled(repositoryInfo);
		if (pooledRef != null) {
			pooledRef.increaseReferenceCount();
			return pooledRef;
		}
		RepositoryDescriptor[] rds = candidates(repositoryInfo);
		if (rds.length == 0)
			repositoryInfo.setLastOperationStatus(RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE);
		for (int i = 0; i < rds.length; i++) {
			IRepository rep = rds[i].createCompletelyInitializedRepositoryObject(repositoryInfo, false);
			if (rep != null) {
				repositoryInfo.setRepositoryDescriptor(rds[i]);
				return addPooled(repositoryInfo, rep);
			}
			// The type took the info but refused the location as an existing repository.
			if (repositoryInfo.getLastOperationStatus() == null || repositoryInfo.getLastOperationStatus().isOK())
				repositoryInfo.setLastOperationStatus(RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY);
		}
		return null;
	}

	/**
	 * Creates the repository the info describes; it must name its type.
	 */
	public synchronized IRepository createRepository(IRepositoryInfo repositoryInfo) throws CoreException, IOException {
		RepositoryDescriptor rd = findRepositoryDescriptor(repositoryInfo);
		if (rd == null) {
			repositoryInfo.setLastOperationStatus(RepositoryStatus.ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE);
			return null;
		}
		IRepository rep = rd.createCompletelyInitializedRepositoryObject(repositoryInfo, true);
		if (rep == null) {
			if (repositoryInfo.getLastOperationStatus() == null || repositoryInfo.getLastOperationStatus().isOK())
				repositoryInfo.setLastOperationStatus(RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY);
			return null;
		}
		repositoryInfo.setRepositoryDescriptor(rd);
		return addPooled(repositoryInfo, rep);
	}

	/**
	 * OK when a repository type accepts the info as an existing repository.
	 */
	public IStatus canAddExistingRepository(IRepositoryInfo repositoryInfo) {
		return check(repositoryInfo, false);
	}

	/**
	 * OK when the info's repository type can create it.
	 */
	public IStatus canCreateRepository(IRepositoryInfo repositoryInfo) {
		return check(repositoryInfo, true);
	}

	private IStatus check(IRepositoryInfo repositoryInfo, boolean create) {
		if (!create && findPooled(repositoryInfo) != null)
			return Status.OK_STATUS;
		RepositoryDescriptor[] rds = create ? (findRepositoryDescriptor(repositoryInfo) == null ? new RepositoryDescriptor[0]
				: new RepositoryDescriptor[] { findRepositoryDescriptor(repositoryInfo) }) : candidates(repositoryInfo);
		IStatus last = create ? RepositoryStatus.ST_ERROR_CANT_CREATE_REPOSITORY : RepositoryStatus.ST_ERROR_CANT_ADD_EXISTING_REPOSITORY;
		for (int i = 0; i < rds.length; i++) {
			try {
				IRepository rep = rds[i].createRepositoryObject(repositoryInfo);
				if (rep == null) {
					if (repositoryInfo.getLastOperationStatus() != null && !repositoryInfo.getLastOperationStatus().isOK())
						last = repositoryInfo.getLastOperationStatus();
					continue;
				}
				last = create ? rep.canCreateRepository(repositoryInfo) : rep.canAddExistingRepository(repositoryInfo);
				if (last.isOK())
					return last;
			} catch (CoreException e) {
				last = e.getStatus();
			}
		}
		repositoryInfo.setLastOperationStatus(last);
		return last;
	}

	private RepositoryRef findPooled(IRepositoryInfo repositoryInfo) {
		for (Iterator i = pooled.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			IRepositoryInfo info = (IRepositoryInfo) entry.getKey();
			RepositoryRef ref = (RepositoryRef) entry.getValue();
			if (info.getLocation() != null && info.getLocation().equals(repositoryInfo.getLocation())
					&& ref.isRepInfoMatchingRepositoryObject(repositoryInfo).isOK()) {
				return ref;
			}
		}
		return null;
	}

	private IRepository addPooled(IRepositoryInfo repositoryInfo, IRepository rep) {
		IRepository reference = rep.getRepositoryReference();
		if (reference instanceof RepositoryRef) {
			RepositoryRef ref = (RepositoryRef) reference;
			ref.increaseReferenceCount();
			pooled.put(rep.getRepositoryInfo() != null ? rep.getRepositoryInfo() : repositoryInfo, ref);
		}
		if (!rep.isOpen())
			rep.setOpen(true);
		return reference;
	}

	/**
	 * Takes one more reference on a repository opened elsewhere.
	 */
	public synchronized IRepository addExistingRepository(IRepository repository) {
		IRepository reference = repository.getRepositoryReference();
		if (reference instanceof RepositoryRef) {
			RepositoryRef ref = (RepositoryRef) reference;
			if (!pooled.containsValue(ref) && repository.getRepositoryInfo() != null)
				pooled.put(repository.getRepositoryInfo(), ref);
			ref.increaseReferenceCount();
		}
		return reference;
	}

	/**
	 * Gives back one reference; the repository is closed and leaves the pool with the last one.
	 */
	public synchronized void release(IRepository repository) {
		IRepository reference = repository.getRepositoryReference();
		if (!(reference instanceof RepositoryRef))
			return;
		RepositoryRef ref = (RepositoryRef) reference;
		ref.decreaseReferenceCount();
		if (ref.getReferenceCount() <= 0) {
			pooled.values().remove(ref);
			if (ref.isOpen())
				ref.setOpen(false);
		}
	}
}
