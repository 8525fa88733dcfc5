package com.ibm.cic.dev.core;

import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Maps each normalized repository location to cached metadata and artifact repositories. Every
 * lookup passes through normalizeRefString, so spellings that normalize alike share one entry.
 */
public class RepositoryManager {

	private static RepositoryManager sInst = null;

	/**
	 * Either side may be null. setCacheLocation fills both sides with the same repository.
	 */
	private static class CacheEntry {
		IRepository MetadataLocation;
		IRepository ArtifactLocation;
	}

	private HashMap fCache = new HashMap();

	private RepositoryManager() {
	}

	/**
	 * 
	 * @param location a repository location
	 * @param metadata the metadata repository
	 */
	public void setMetadataLocation(String location, IRepository metadata) {
		CacheEntry entry = getOrCreate(location);
		entry.MetadataLocation = metadata;
	}

	/**
	 * 
	 * @param location a repository location
	 * @param artifacts the artifact repository
	 */
	public void setArtifactLocation(String location, IRepository artifacts) {
		CacheEntry entry = getOrCreate(location);
		entry.ArtifactLocation = artifacts;
	}

	private CacheEntry getOrCreate(String location) {
		location = normalizeRefString(location);
		CacheEntry ret = (CacheEntry) fCache.get(location);
		if (ret == null) {
			ret = new CacheEntry();
			fCache.put(location, ret);
		}
		return ret;
	}

	private CacheEntry get(String location) {
		location = normalizeRefString(location);
		CacheEntry ret = (CacheEntry) fCache.get(location);
		return ret;
	}

	/**
	 * 
	 * @param location a repository location
	 * @param cache a repository to be used for artifact and metadata caching
	 */
	public void setCacheLocation(String location, IRepository cache) {
		CacheEntry entry = getOrCreate(location);
		entry.ArtifactLocation = cache;
		entry.MetadataLocation = cache;
	}

	/**
	 * 
	 * @param location a repository location
	 */
	public void removeCacheLocation(String location) {
		fCache.remove(normalizeRefString(location));
	}

	/**
	 * Adds the cached repositories for the location to the group, or the real
	 * repository if there is no usable cache.
	 */
	public IStatus openAsService(IRepositoryGroup group, String location, IProgressMonitor monitor) {
		monitor = ProgressUtils.checkMonitor(monitor);
		CacheEntry entry = get(location);
		boolean addReal = false;
		if (entry != null) {
			if (entry.MetadataLocation != null) {
				String loc = entry.MetadataLocation.getLocationStr();
				//the file dropped or was deleted after launch? needs to be add to cache again
				try {
					File f = new File(loc);
					// If the cached metadata path is no longer readable, the entry is dropped and
					// the real location is opened instead. An exception from the check leaves the
					// cache in use.
					if (!f.canRead()) {
						this.removeCacheLocation(location);
						addReal = true;
					}
				} catch (Exception e) {
					//intentionally empty
				}

				if (!addReal) {
					group.addExistingRepository(entry.MetadataLocation, false);
				}
			}
			// A combined cache is added only once. A missing artifact cache, or a dropped entry,
			// falls through to opening the real location.
			if (entry.ArtifactLocation != null && !addReal) {
				//add only if not the same as before
				if (!entry.ArtifactLocation.equals(entry.MetadataLocation)) {
					group.addExistingRepository(entry.ArtifactLocation, false);
				}
			} else {
				//this cache has no artifact location but one was asked for, fill in the real part
				addReal = true;
			}
		} else {
			//no cache found, open for real
			addReal = true;
		}

		if (addReal) {
			// The real repository is opened from the caller's original string, not from the
			// normalized key.
			IRepositoryInfo info = group.createRepositoryInfo(location, null, null, new CicFileLocation(
					location), null);
			IStatus stat = group.canAddExistingRepository(info, monitor);
			if (stat.isOK()) {
				try {
					IRepository repo = group.addExistingRepository(info, false);
					if (repo != null) {
						return Status.OK_STATUS;
					} else {
						return new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$
								com.ibm.cic.dev.core.internal.Messages.bind(
										Messages.RepositoryManager_errUnableToOpen, location), null);
					}
				} catch (CoreException e) {
					return e.getStatus();
				} catch (IOException e) {
					return new Status(IStatus.ERROR, "com.ibm.cic.dev.core", //$NON-NLS-1$ 
							e.getLocalizedMessage(), e);
				}
			} else {
				return stat;
			}
		}
		// Reached only when the cache supplied an artifact repository.
		return Status.OK_STATUS;
	}

	/**
	 * Created lazily on first call, with no synchronization.
	 */
	public static RepositoryManager getInstance() {
		if (sInst == null) {
			sInst = new RepositoryManager();
		}
		return sInst;
	}

	/**
	 * The next getInstance call starts with an empty cache.
	 */
	static void release() {
		sInst = null;
	}

	/**
	 * A URL returns its external form. Otherwise a non-directory is replaced by its parent, made
	 * absolute and given a trailing separator. For example, a file /repo/x.xml becomes /repo/. A
	 * relative name such as "repo" has no parent, so the resulting RuntimeException is caught and
	 * "repo" is returned unchanged.
	 */
	private static String normalizeRefString(String ref) {
		try {
			URL url = new URL(ref);
			return url.toExternalForm();
		} catch (MalformedURLException e) {
			//continue on to next format
		}
		try {
			File f = new File(ref);
			if (!f.isDirectory()) {
				f = f.getParentFile();
				//may be null
			}
			ref = f.getAbsolutePath();
			if (!ref.endsWith(File.separator)) {
				ref = ref + File.separator;
			}
			return ref;
		} catch (RuntimeException e1) {
			//intentionally empty
		}
		return ref;
	}
}
