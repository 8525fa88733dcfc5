/*
 * Static helpers for repository authoring: building URLs and file names, and writing a
 * RequireContext property either into a repository's site properties or into a disk set's tag
 * file. The two repository variants look up the enclosing repository context or the enclosing
 * volume repository context and compute its value for the site path. They save that value and
 * delete the repository digest only if the save succeeded.
 */
package com.ibm.cic.author.core.repo;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.common.core.repository.IEnclosingRepositoryContext;
import com.ibm.cic.common.core.repository.IEnclosingVolumeRepositoryContext;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryContext;
import com.ibm.cic.common.core.repository.RepositorySiteProperties;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.volrepo.DiskTagFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class RepositoryTools {

	private static final String URL_SEP = "/"; //$NON-NLS-1$

	public static String appendURLSegment(String url, String segment) {
		StringBuffer ret = new StringBuffer(url);
		// Adds a separator only when one is missing, so both repo and repo/ with toc.xml give
		// repo/toc.xml; a segment that starts with a slash is not trimmed.
		if (!url.endsWith(URL_SEP)) {
			ret.append(URL_SEP);
		}
		ret.append(segment);
		return ret.toString();
	}
	
	public static String makeSEJarName(String fileName) {
		int idx = fileName.lastIndexOf('.');
		// Needs a dot after the first character: lib.v1.jar gives lib.v1_SE.jar, while .jar or a
		// name without a dot gives null.
		if (idx > 0) {
			String name = fileName.substring(0, idx);
			return name + IRepositoryConsts._SE_JAR;
		}
		return null;		
	}
	
	
	public static IStatus updateRepoProperties( IRepository repo, String nameProperty, String valueProperty ) {
		RepositorySiteProperties siteProperties = repo.getSiteProperties();
		// The property is set in memory before saving, so a failed save returns an error status
		// but leaves the in-memory value changed.
		siteProperties.setProperty( nameProperty, valueProperty );	
		try {
			siteProperties.save();
		} catch (IOException e) {
			return Statuses.ERROR.get(e, NLS.bind( Messages.RepositoryTools_errorUpdatingProperty, new Object[] { repo.getLocationStr(), nameProperty, valueProperty }));
		}
		return Status.OK_STATUS;
	}

	public static IStatus addRepoPropertyRequireEnclosingRepoContext(IRepository repo, IPath sitePath ) {
		String value = getRequireEnclosingContextValue( sitePath );
		IStatus status = updateRepoProperties( repo, "RequireContext", value ); //$NON-NLS-1$
		if ( status.isOK() ) {
			// The digest is deleted only after a successful save, and the status of that deletion
			// becomes the returned status.
			status = repo.getSiteProperties().deleteRepositoryDigest();
		}

		return status;
	}

	private static String getRequireEnclosingContextValue(IPath sitePath) {
		// The cast requires the context registered under this name to be of the enclosing type;
		// otherwise it throws ClassCastException.
		IEnclosingRepositoryContext enclosingContext = (IEnclosingRepositoryContext) RepositoryContext.getInstance().findContext("EnclosingRepository" ); //$NON-NLS-1$
		 String value = enclosingContext.getContextValue( sitePath );
		return value;
	}

	public static IStatus addRepoPropertyRequireEnclosingVolumeRepoContext(IRepository repo, IPath sitePath ) {
		String value = getRequireEnclosingVolumeRepositoryContextValue( sitePath );
		IStatus status = updateRepoProperties( repo, "RequireContext", value ); //$NON-NLS-1$
		if ( status.isOK() ) {
			status = repo.getSiteProperties().deleteRepositoryDigest();
		}

		return status;
	}

	private static String getRequireEnclosingVolumeRepositoryContextValue(IPath sitePath) {
		IEnclosingVolumeRepositoryContext enclosingContext = (IEnclosingVolumeRepositoryContext) RepositoryContext.getInstance().findContext("EnclosingVolumeRepository" ); //$NON-NLS-1$
		 String value = enclosingContext.getContextValue( sitePath );
		return value;
	}
	public static IStatus addRequireEnclosingContextToDiskTagFile(File diskSetDestinationDir, IPath sitePath) {
		final File file = DiskTagFile.getFile( diskSetDestinationDir );
		InputStream is = null;
		String value = getRequireEnclosingContextValue( sitePath );
		
		try {
			is = new FileInputStream( file );
			
			
			//read the old properties additional to new props
			DiskTagFile.DiskTagProperties dtp = DiskTagFile.load(is);
			// The existing tag properties are loaded first, so the new value is added to them
			// rather than replacing the file's contents.
			dtp.setProperty( "RequireContext", value ); //$NON-NLS-1$
			
			DiskTagFile.save(dtp, diskSetDestinationDir);
		} catch (IOException e) {
			// A missing or unreadable tag file, or a failed save, returns an error status naming
			// the file, key and value instead of throwing.
			String msg = NLS.bind( Messages.RepositoryTools_errorUpdatingProperty, new Object[] {file, "RequireContext", value }); //$NON-NLS-1$
			return Statuses.ERROR.get(e, msg);
		} finally {
			FileUtil.close(is);
		}
		
		return Status.OK_STATUS;
	
		
	}
}
