package com.ibm.cic.licensing.common.p2.lum.touchpoint.alternative;

import java.io.File;

/**
 * File helpers of the enroller.
 */
public class Utils {

	/**
	 * Deletes the file (the enroller's nodelock stage file) if it exists.
	 */
	public static void removeFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && !file.delete()) {
			Logger.debug("Could not remove " + filePath);
		}
	}
}
