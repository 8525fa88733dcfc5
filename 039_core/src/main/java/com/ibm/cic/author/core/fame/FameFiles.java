/*
 * Names four template resources and loads one by name, resolved relative to this class's package;
 * getResourceAsStream returns null when the resource is absent.
 */
package com.ibm.cic.author.core.fame;

import java.io.InputStream;

public class FameFiles {	
	public final static String FMT_CREATE = "fmtcreate.paramFile";
	public final static String FMT_PROD_COL_MEMBER = "fmtprodcolmember.paramFile";
	public final static String FMT_PROD_CREATE = "fmtprodcreate.paramFile";
	public final static String FMT_REL_CREATE = "fmtrelcreate.paramFile";
	
	public static InputStream loadTemplate(String name)
	{
		return FameFiles.class.getResourceAsStream(name);
	}
}
