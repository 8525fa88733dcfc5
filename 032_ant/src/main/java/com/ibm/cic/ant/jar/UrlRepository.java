package com.ibm.cic.ant.jar;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.DataType;

/**
 * Represents a UrlRepository datatype.  Datatype contains a url 
 * that will be used as a location for an additional repo.
 * Deprecated in favour of <repository url="..."/>.
 */
public class UrlRepository extends DataType
{
	private String path;

	public UrlRepository()
	{
		super();
	}

	public String getPath()
	{
		// The deprecation warning is logged on every read of the path, so each use of this type in
		// a build emits it once per call.
		log("urlrepository is deprecated.  Use <repository url=\"" + this.path +"\"/> instead.", Project.MSG_WARN);
        return path;
	}

	public void setPath(String s)
	{
		// Trims surrounding whitespace from the attribute value; a null argument throws
		// NullPointerException here.
		path = s.trim();
	}
}
