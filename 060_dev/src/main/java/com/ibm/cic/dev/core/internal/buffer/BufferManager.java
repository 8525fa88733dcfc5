/*
 * Hands out source converters for workspace files, plain files and jar archives, with an optional
 * per-file cache. Workspace files are looked up in a map from IFile to converter provider; cached
 * providers are reused only when the caller allows it, and other registered providers are always
 * used. Misses are read fresh from disk, and the result is cached when caching was allowed. Jar
 * files skip the map and are read through a JarInputStream each time. Closing a project or
 * removing a file drops its map entries.
 */
package com.ibm.cic.dev.core.internal.buffer;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.IBufferManager;
import com.ibm.cic.dev.core.internal.CICDevCoreStatus;
import com.ibm.cic.dev.core.internal.FileSourceConverter;
import com.ibm.cic.dev.core.model.ISourceConverterProvider;
import com.ibm.cic.dev.core.model.ISourceFile;
import com.ibm.cic.dev.core.model.IVariableModel;
import com.ibm.cic.dev.core.model.internal.ModelUtility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.jar.JarInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class BufferManager implements IBufferManager {

	private static final String JAR = "jar"; //$NON-NLS-1$

	/**
	 * Keyed by IFile; values are ISourceConverterProvider. Writes lock on the map itself.
	 */
	private HashMap fMapping = new HashMap();
	
	private static BufferManager sInst = null;

	private BufferManager() {
	}
	
	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static BufferManager getInstance(){
		if( sInst == null ) {
			sInst = new BufferManager();
		}
		return sInst;
	}
	
	public ISourceConverter getSourceConverter(ISourceFile sf, boolean allowcached) throws CoreException {
		if( sf.getCoreFile() != null ) {
			return getSourceConverter(sf.getCoreFile(), allowcached);
		}
		// A model file with no workspace file is read from disk directly, with no variable model
		// and no caching.
		return getSourceConverterNoCache(sf.getFile(), null);
	}

	public ISourceConverter getSourceConverterNoCache(File f, IVariableModel varModel) throws CoreException {		
			// The suffix check is case-sensitive; "A.JAR" is read as an ordinary file.
			if( f.getName().endsWith(".jar") ) { //$NON-NLS-1$
				return jarFile(f);
			}
			InputStream in = null;
			BufferedInputStream bin = null;
			try {
				in = new FileInputStream(f);
				bin = new BufferedInputStream(in);
				ISourceConverter converter =
					new FileSourceConverter(bin, f.getAbsolutePath(), varModel);
				return converter;
			} catch (IOException e) {
				IStatus err = CICDevCore.getDefault().createErrorStatus(getClass().getName(), e);
				throw new CoreException(err);
			}
			finally {
				// Both streams are closed once the converter has been built, or on failure.
				FileUtil.close(bin);
				FileUtil.close(in);
			}
		}

	public void closeProject(IProject p) {
		synchronized (fMapping) {
			Set keys = fMapping.keySet();
			IFile[] filez = new IFile[keys.size()];
			// Keys are copied to an array first so entries can be removed while looping.
			filez = (IFile[])keys.toArray(filez);
			for( int i=0;i<filez.length;i++ ) {
				IProject fp = filez[i].getProject();
				if( p.equals(fp)) {
					fMapping.remove(filez[i]);
				}
			}
		}		
	}

	public ISourceConverter getSourceConverterNoCache(IFile f) throws CoreException {
		if( JAR.equals(f.getFileExtension())) {
			return jarFile(f);
		} else {
			if( f.isAccessible() ) {
				// Refreshing first keeps getContents from failing on a file changed outside the
				// workspace.
				if( !f.isSynchronized(IResource.DEPTH_INFINITE) ) {
					f.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
				}
				InputStream in = f.getContents();
				try {					
					ISourceConverter converter =
						new FileSourceConverter(in, f.getLocation().toOSString(), null);
					return converter;
				} catch (IOException e) {
					IStatus err = CICDevCore.getDefault().createErrorStatus(getClass().getName(), e);
					throw new CoreException(err);
				}
				finally {
					FileUtil.close(in);
				}
			}
		}
		// An inaccessible file, such as one that was deleted or is in a closed project, yields
		// null instead of an exception.
		return null;
	}
	
	public ISourceConverter getSourceConverter(IFile f, boolean allowCached) throws CoreException{
		if( JAR.equals(f.getFileExtension())) {
			return jarFile(f);
		} else {
			ISourceConverterProvider provider = null;
			synchronized(fMapping){
				provider = (ISourceConverterProvider) fMapping.get(f);
				// With allowCached false a CacheSourceProvider is skipped, but a provider
				// registered through addSourceConverterProvider is still returned. Example: a
				// cached entry and allowCached=false re-read the file and leave the map unchanged.
				if( provider != null  && (allowCached || !(provider instanceof CacheSourceProvider))) {
					return provider.getSourceConverter();
				}
			}
			ISourceConverter converter = getSourceConverterNoCache(f);
			if( converter != null && allowCached) {
				addSourceConverterProvider(f, new CacheSourceProvider(converter));
			}
			
			return converter;
		}
	}
	
	private ISourceConverter jarFile(IFile f) throws CoreException {
		InputStream fin = null;
		JarInputStream jin = null;
		ISourceConverter converter = null;
		try {
			fin = f.getContents();
			jin = new JarInputStream(fin);
			// Called on the same stream before the converter is built from it.
			ModelUtility.findOfferingEntry(jin);
			converter = getJarSourceConverter(jin, f.getLocation().toOSString());
			
			return converter;
		} catch (IOException e) {
			IStatus err = CICDevCoreStatus.error(e.getLocalizedMessage(), e);
			throw new CoreException(err);
		}
		finally {
			FileUtil.close(jin);
			FileUtil.close(fin);
		}
	}
	
	private ISourceConverter jarFile(File f) throws CoreException {
		InputStream fin = null;
		JarInputStream jin = null;
		ISourceConverter converter = null;
		try {
			fin = new FileInputStream(f);
			jin = new JarInputStream(fin);
			ModelUtility.findOfferingEntry(jin);
			converter = getJarSourceConverter(jin, f.getAbsolutePath());
			
			return converter;
		} catch (IOException e) {
			IStatus err = CICDevCoreStatus.error(e.getLocalizedMessage(), e);
			throw new CoreException(err);
		}
		finally {
			FileUtil.close(jin);
			FileUtil.close(fin);
		}
	}

	public void addSourceConverterProvider(IFile file, ISourceConverterProvider provider) {
		synchronized (fMapping) {
			fMapping.put(file, provider);
		}
	}

	public void removeSourceConverterProvider(IFile file) {
		synchronized (fMapping) {
			fMapping.remove(file);
		}
	}

	public void removeIfCached(IFile f) {
		// Only entries added by the cache are removed; providers registered by other callers stay.
		ISourceConverterProvider provider = (ISourceConverterProvider) fMapping.get(f);
		if( provider instanceof CacheSourceProvider ) 
			synchronized(fMapping) {
			fMapping.remove(f);
		}
	}
	
	/**
	 * An IOException becomes a CoreException with ERROR severity under the plug-in id.
	 */
	public ISourceConverter getJarSourceConverter(JarInputStream jin, String fileName) throws CoreException{
		try {
			FileSourceConverter converter = new FileSourceConverter(jin, fileName, null);
			return converter;
		} catch (IOException e) {
			throw new CoreException(new Status(
					IStatus.ERROR,
					"com.ibm.cic.dev.core", //$NON-NLS-1$
					e.getLocalizedMessage(), e));
		}
	}
	
	/**
	 * Holds one converter and returns that same instance on every request.
	 */
	private static class CacheSourceProvider implements ISourceConverterProvider{

		private ISourceConverter fConverter;

		private CacheSourceProvider(ISourceConverter converter) {
			fConverter = converter;
		}
		
		/* (non-Javadoc)
		 * @see com.ibm.cic.dev.core.model.ISourceConverterProvider#getSourceConverter()
		 */
		public ISourceConverter getSourceConverter() {
			return fConverter;
		}
		
	}

}
