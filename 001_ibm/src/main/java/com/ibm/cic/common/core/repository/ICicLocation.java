package com.ibm.cic.common.core.repository;

import java.io.File;
import java.net.URL;

/**
 * This object represents the location of a repository and abstracts away the
 * difference between a path and a URI.  
 * 
 */
public interface ICicLocation {

	
	/**
	 * Set the path for the location
	 * @param filepath
	 */
	void setPath(String filepath);
	
	/**
	 * 
	 * @return path without any drive letters
	 */
	String getPathSegments();
	
	/**
	 * Returns the next segment in this location relative to the given prefix.
	 */
	String getNextSegment(ICicLocation prefix);
	
	/**
	 * @return The last segment in this location.
	 */
	String getName();

	/**
	 * The name of the file the location points at, its last segment.
	 */
	String getFileName();
	
	/**
	 * 
	 * @return Size of the path without any dashes or drive relative paths
	 */
	int getSize();
	
	/**
	 * @return The path as segments where segments are separated by drive or use of slashes / or \
	 */
	String[] getSegments();
	
	/**
	 * Append a relative location to this one.
	 * @param relativePath a path that does not represent an absolute location
	 * @return
	 */
	ICicLocation append(String relativePath);
	
	/**
	 * Append an entire path to this location without creating a new object if needed
	 * @param appendRelativeLocation
	 * @return Returns the modified location
	 */
	ICicLocation append(ICicLocation appendRelativeLocation);
	
	/**
	 * Returns a file type for this location.
	 * @return if this location is local, will return the file, otherwise will convert the file to a temp dir
	 */
	File toFile();
	
	/**
	 * Returns a url type for this location.
	 * @return the url of this location.
	 */
	URL toURL();
	
	/**
	 * Creates a new object with the last segment removed.
	 * @return
	 */
	ICicLocation removeLastSegment();
	
}
