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

	/**
	 * @return the name of os to show to a user; os itself when it has none
	 */
	public static String getOperatingSystemDisplayName(String os) {
		String[][] names = { { "win32", Messages.ProfileOS_win32 }, { "linux", Messages.ProfileOS_linux }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "solaris", Messages.ProfileOS_solaris }, { "aix", Messages.ProfileOS_aix }, //$NON-NLS-1$ //$NON-NLS-2$
				{ "hpux", Messages.ProfileOS_hpux }, { "macosx", Messages.ProfileOS_macosx } }; //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < names.length; i++)
			if (names[i][0].equals(os))
				return names[i][1];
		return os;
	}
}
