/*
 * Resolves an artifact's update-site-compatible path to a URL by swapping its last segment for a
 * short file name found under that name's alias in the directory's table of contents.
 * getRepositoryURL splits the path into directory and simple name, then asks getMapFilesToAlias
 * for the directory's alias-to-file map. That map is read once per directory and cached in
 * mapDirToFileMap. A missing table of contents gives an empty map, so every lookup in that
 * directory fails with a short-name error.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.impl.Messages;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.internal.repository.TableOfContents;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public abstract class ShortNameArtifactRepository extends RemoteArtifactRepository {

	// Per relative directory: alias -> short file name
	private Map mapDirToFileMap = new HashMap();
	
	public ShortNameArtifactRepository() {
	}

	/**
	 * Returns the cached alias-to-file map for relDir, building it on the first request from the
	 * table of contents at location/relDir.
	 */
	private Map getMapFilesToAlias(ICicLocation location, IPath relDir) throws CoreException {
		Object o = mapDirToFileMap.get(relDir);
		Map aliasToFile;
		if (o==null) {
    		URL urlDir = makeURL(location, relDir);
			Map filesWithAlias = Collections.EMPTY_MAP;
			try {
				filesWithAlias = TableOfContents.getTocEntriesWithAlias(urlDir);
			} catch (FileNotFoundException ex2) {
				// ignore. 
			} catch (IOException ex2) {
				String msg = NLS.bind(Messages.get_shortname_toc_failed, getRepository().getUserNames().getSystemName(), relDir.toString());
				IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_GET_SHORTNAME_TOC_FAILED, msg, null); 
				// Caching the empty map before throwing means only the first call for this
				// directory throws the read error; later calls find no alias and fail in
				// getRepositoryURL instead.
				mapDirToFileMap.put(relDir, Collections.EMPTY_MAP);
				throw new CoreException(status);
			}
			// If two files share one alias, only the file iterated last survives the inversion.
			aliasToFile = new HashMap();
			for (Iterator iter = filesWithAlias.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				// key and value are swapped
				aliasToFile.put(entry.getValue(), entry.getKey());
			}
			mapDirToFileMap.put(relDir, aliasToFile);
		} else {
			aliasToFile = (Map) o;
		}
		return aliasToFile;
	}

	protected URL getRepositoryURL(IArtifact artifact) throws CoreException {
		URL artifactUrl;
		ICicLocation location = getRepository().getLocation();
		IPath relPath = getUpdateSiteCompatiblePath(artifact);
		// Example: a path a/b/x.jar gives relDir a/b and simpleName x.jar, and x.jar is then
		// looked up as an alias in the map for a/b.
		IPath relDir = relPath.removeLastSegments(1);
		String simpleName = relPath.segment(relPath.segmentCount()-1);
		Map aliasToFile = getMapFilesToAlias(location, relDir);
		String file = (String) aliasToFile.get(simpleName);
		// An artifact whose simple name is not an alias in its directory cannot be located, so
		// this is an error rather than a fallback to the long name.
		if (file==null) {
			String msg = NLS.bind(Messages.get_shortname_failed, getRepository().getUserNames().getSystemName(), relPath.toString());
			IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_GET_SHORTNAME_FAILED, msg, null); 
			throw new CoreException(status);
		}
		IPath relShortPath = relDir.append(file);
		artifactUrl = makeURL(location, relShortPath);
		return artifactUrl;
	}
}
