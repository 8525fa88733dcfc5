package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.repository.ICicLocation;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Keeps local copies of remote files, keyed by their remote location, and
 * deletes them once they have been cached longer than the timeout.
 */
public class FileCacheManager {

	private static final FileCacheManager INSTANCE = new FileCacheManager();

	/**
	 * The cache shared by the whole application.
	 */
	public static FileCacheManager getInstance() {
		return INSTANCE;
	}

	HashMap m_cachedFiles = new HashMap();
	long m_timeout = 60000; // in msec
	
	/**
	 * Expired entries are purged before the lookup, so a stale entry is never returned. With
	 * forceRefresh the entry is dropped without deleting its file, and a new FileCacheInfo is
	 * always created.
	 */
	public File getFile(ICicLocation a_remoteLocation, boolean forceRefresh) throws Exception
	{
		
		File return_value = null;
		FileCacheInfo info = null;
		
		cleanExpiredFiles();

		// Look up if the file is already in cache
		if (forceRefresh)
		{
			m_cachedFiles.remove(a_remoteLocation);
		}
		else
		{
			// m_cachedFiles is a Map
			info = (FileCacheInfo)m_cachedFiles.get(a_remoteLocation);
		}

		//  No match
		if (info == null)
		{
			info = new FileCacheInfo (a_remoteLocation, true);
			// Keyed by getRemotePath() rather than a_remoteLocation; lookups only hit when the two
			// are equal as map keys.
			m_cachedFiles.put(info.getRemotePath(), info);
		}
		
		if (info != null)
		{
			IStatus status = info.getStatus();
			if (status.matches(IStatus.ERROR))
			{
				// An error status with an empty message rethrows its underlying exception;
				// otherwise the status itself is wrapped in a CoreException.
				if (status.getMessage().length()==0)
					throw (Exception)status.getException();
				
				throw new CoreException(status); 
			}
			
			// A status that is neither ERROR nor OK, such as a warning or cancel, yields null.
			if (info.getStatus().isOK())
			{
				return_value = info.getFile();
			}
			
		}
		return return_value;
	}

	public boolean isValidPath (ICicLocation a_remoteLocation, boolean forceRefresh) throws Exception
	{
		if (getFile(a_remoteLocation, forceRefresh) != null) 
			return true; 
		else
			return false;
	}

	/**
	 * Uses the iterator's remove so entries can be dropped mid-iteration without
	 * ConcurrentModificationException.
	 */
	void cleanExpiredFiles()
	{
		Iterator I = m_cachedFiles.values().iterator();
		for(; I.hasNext(); )
		{
			FileCacheInfo element = (FileCacheInfo)I.next();
			if (element.timeoutExpired(m_timeout))
			{
				element.delete();
				I.remove();
			}
		}
	
	}

	/**
	 * Drops every cached file, as reset does.
	 */
	public void clear()
	{
		reset();
	}

	public void reset ()
	{
		Iterator I = m_cachedFiles.values().iterator();
		for(; I.hasNext(); )
		{
			FileCacheInfo element = (FileCacheInfo)I.next();
			element.delete();
		}

		m_cachedFiles.clear();	
	}

	/**
	 * RESETS all the files in cache that were downloaded under a particular path.
	 */
	public void resetPathTree(ICicLocation a_remoteLocation)
	{
		if( a_remoteLocation != null)
		{
			Iterator I = m_cachedFiles.entrySet().iterator();
			for(; I.hasNext();)
			{
				Map.Entry entry = (Map.Entry)I.next();
				FileCacheInfo element = (FileCacheInfo)entry.getValue();
				
				// Plain string prefix match, so "a/b" also matches "a/bc".
				if (element.getRemotePath().toString().startsWith(a_remoteLocation.toString())) {
					element.delete();
					I.remove();
				}
			}
		}
	}


	public String toString()
	{
		return new StringBuffer("timeout:").append(m_timeout).append(" ")
							.append(m_cachedFiles.toString()).toString();
	}
}
