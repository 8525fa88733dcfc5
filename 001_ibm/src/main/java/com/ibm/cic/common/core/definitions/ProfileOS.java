package com.ibm.cic.common.core.definitions;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.cic.common.core.model.utils.SupportedPlatforms;

/**
 * The operating systems a profile can have (the OSGi os names).
 */
public class ProfileOS {

	public static Set<String> getOperatingSystems() {
		Set<String> set = new LinkedHashSet<String>();
		String[][] platforms = SupportedPlatforms.getInstance().getAllSupportedPlatforms();
		for (int i = 0; i < platforms.length; i++)
			set.add(platforms[i][1]);
		return Collections.unmodifiableSet(set);
	}
}
