package com.ibm.cic.dev.core.build.internal;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Exclusion {
	
	private ArrayList fPaths = new ArrayList( 1 );
	private ArrayList fPatterns = new ArrayList( 1 );
	
	public Exclusion() {
		super();
	}
	
	public void addPath( File path )
	{
		fPaths.add( path );
	}
	
	public void addRegex( Pattern p )
	{
		fPatterns.add( p );	
	}
	
	/**
	 * A file is excluded when it matches any path entry or any pattern. Patterns are checked only
	 * when no path entry matched.
	 */
	public boolean isExcluded( File test )
	{
		Iterator iter = fPaths.iterator();
		boolean exclude = false;
		while( iter.hasNext() ) {
			File filter = (File)iter.next();
			// This is checked on each call. A directory entry excludes itself and everything under
			// it, and any other entry, including one that does not exist, only by an equal absolute
			// path.
			if (filter.isDirectory()) {
				String dirPath = filter.getAbsolutePath();
				String testPath = test.getAbsolutePath();
				if (testPath.equals(dirPath) || testPath.startsWith(dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator)) {
					exclude = true;
				}
			} else {
				if (test.getAbsolutePath().equals(filter.getAbsolutePath())) {
					exclude = true;
				
				}
			}
		}
		if( !exclude )
		{
			iter = fPatterns.iterator();
			while( iter.hasNext() )
			{
				Pattern p = (Pattern)iter.next();
				Matcher m = p.matcher(test.getAbsolutePath());
				// find() accepts a match anywhere in the absolute path, so a pattern need not
				// cover the whole path.
				if (m.find()) {
					exclude = true;
				}
			}
		}
		return exclude;
	}
	
}
