package com.ibm.cic.agent.zos.utils;

import com.ibm.cic.common.core.utils.ConvertUtil;

import java.io.File;

/**
 * Converts the launcher .ini files named by the arguments from EBCDIC to ASCII, in place.
 */
public class ConvertEBCDICtoASCII {

	public static void run(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++)
			ConvertUtil.convertAndReplaceFileE2A(new File(args[i]));
	}
}
