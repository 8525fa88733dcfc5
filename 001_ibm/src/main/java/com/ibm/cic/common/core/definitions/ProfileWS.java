package com.ibm.cic.common.core.definitions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.cic.common.core.model.utils.SupportedPlatforms;

/**
 * The window systems a profile can have (the OSGi ws names).
 */
public class ProfileWS {

	public static Set<String> getWindowSystems() {
		Set<String> set = new LinkedHashSet<String>();
		String[][] platforms = SupportedPlatforms.getInstance().getAllSupportedPlatforms();
		for (int i = 0; i < platforms.length; i++)
			set.add(platforms[i][0]);
		return Collections.unmodifiableSet(set);
	}
}
