package com.ibm.cic.ant.build;

import com.ibm.cic.ant.types.URLOrDirType;

/**
 * A repository element (name and location, dir or url) of the build tasks and the report.
 */
public class Repository extends URLOrDirType {
}
